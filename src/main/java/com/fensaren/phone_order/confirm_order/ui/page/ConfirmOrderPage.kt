/*
 * Reads all of its state from a ConfirmOrderViewModel: dishes, remark, price calculation, load and
 * submit flags, and the error text. The list shows one row per dish, then the remark field, then a
 * subtotal and one line per tax once a calculation exists. The bottom bar shows a total worked out
 * here from the calculation fields, next to the confirm button, which calls submitOrder. Error
 * text is shown as a toast when it changes. Amounts are Long values given to MoneyFormatter.
 */
package com.fensaren.phone_order.confirm_order.ui.page

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import navigation.NavigationRouter
import theme.AppColors
import theme.AppTypography

/**
 * The cart as the server priced it (dishes with their spec and extras, subtotal, taxes, total), a
 * note for the kitchen, and the button that places the order or adds the round to the open order.
 */
@Composable
fun ConfirmOrderPage() {
    val viewModel: ConfirmOrderViewModel = viewModel()
    val context = LocalContext.current
    val error = viewModel.errorMessage.value
    // Keyed on the text, so a toast shows when it changes to a non-null value. The same text twice
    // in a row without a null in between shows only once; submitOrder clears it first for that
    // reason.
    LaunchedEffect(error) { if (error != null) Toast.makeText(context, error, Toast.LENGTH_SHORT).show() }
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
        // The table name is the title, or the default confirm title when it is empty.
        AppTopBar(title = viewModel.tableName.ifEmpty { stringResource(R.string.order_confirm) }, onBack = { NavigationRouter.back() })
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // Indexed items read the snapshot list, so dishes the view model removes disappear on
            // redraw.
            items(viewModel.dishes.size) { index ->
                val dish = viewModel.dishes[index]
                // Spec name first, then option names, then need names, joined with " / ". For
                // example: "Large / No ice / Extra cheese".
                val attrs = listOfNotNull(dish.selectedSku?.name) +
                    (dish.selectedOptions?.values?.flatten().orEmpty() + dish.selectedNeeds?.values?.flatten().orEmpty()).map { it.name }
                Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp, 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column(Modifier.weight(1f)) {
                        Text(dish.dishes.name, style = AppTypography.itemName())
                        if (attrs.isNotEmpty()) Text(attrs.joinToString(" / "), style = AppTypography.caption())
                        // The seat number shows as "#3" when set.
                        dish.seatNumber?.let { Text("#$it", style = AppTypography.caption()) }
                    }
                    // The line amount is unit price times quantity. For example, price 1250 and
                    // quantity 2 gives 2500 before formatting.
                    Text("x${dish.quantity}  ${MoneyFormatter.formatWithSymbol(dish.price * dish.quantity)}", style = AppTypography.priceText())
                }
            }
            // The remark is written straight into the view model's state and sent when the order
            // is submitted.
            item {
                OutlinedTextField(
                    value = viewModel.remark.value,
                    onValueChange = { viewModel.remark.value = it },
                    label = { Text(stringResource(R.string.new_print_remark)) },
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                )
            }
            // Fare lines appear only after a calculation has succeeded at least once.
            viewModel.calculateResult.value?.let { fare ->
                item { FareLine(stringResource(R.string.new_print_subtotal), fare.sub_total ?: fare.dishes_total ?: 0L) }
                // For each tax the amount is payable_amount, else amount, else 0.
                fare.taxes.orEmpty().forEach { tax -> item { FareLine(tax.name.orEmpty(), tax.payable_amount ?: tax.amount ?: 0L) } }
            }
        }
        // Shown while a price calculation or a submission is running.
        if (viewModel.loadState.value == LoadState.Loading || viewModel.submitting.value) LoadingIndicator(Modifier.fillMaxWidth().padding(8.dp))
        Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            viewModel.calculateResult.value?.let { fare ->
                val taxes = if (fare.is_sale_price_inclusive_tax == true) 0L else fare.taxes.orEmpty().sumOf { it.payable_amount ?: it.amount ?: 0L }
                // Missing fields count as 0. For example, subtotal 1000 + taxes 80 + service fee
                // 50 + package fee 0 − discount 100 = 1030.
                val total = (fare.sub_total ?: fare.dishes_total ?: 0L) + taxes + (fare.service_fee?.amount ?: 0L) + (fare.package_fee ?: 0L) - (fare.discount_total ?: 0L)
                // The total stays hidden until a calculation exists.
                Text("${stringResource(R.string.common_total)} ${MoneyFormatter.formatWithSymbol(total)}", style = AppTypography.totalStyle(), modifier = Modifier.weight(1f))
            }
            // Enabled even before any calculation. Disabled only while submitting or when no
            // dishes remain.
            ActionButton(
                text = stringResource(R.string.common_confirm),
                enabled = viewModel.dishes.isNotEmpty() && !viewModel.submitting.value,
                onClick = { viewModel.submitOrder() }
            )
        }
    }
}

/**
 * One row with a label and a formatted amount, used for the subtotal and for each tax.
 */
@Composable
private fun FareLine(name: String, amount: Long) {
    Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp, 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(name, style = AppTypography.labelStyle())
        Text(MoneyFormatter.formatWithSymbol(amount), style = AppTypography.valueStyle())
    }
}
