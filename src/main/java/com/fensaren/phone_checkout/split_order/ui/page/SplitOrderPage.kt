/*
 * Shows the split-payment screen for an order: the amount still payable, a selectable list of the
 * order's dishes and additional costs, and a bottom bar with the total of the current selection
 * and a confirm button. SplitOrderPage reads all list and selection state from SplitOrderViewModel
 * and sends every tap back to it as a toggle or a quantity change. The rows and the total then
 * recompose from that state. SplitRow draws one row for either kind of entry, with a slot for
 * content between the name and the amount.
 */
package com.fensaren.phone_checkout.split_order.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import theme.AppColors
import theme.AppTypography

@Composable
fun SplitOrderPage(payable: Long, onBack: () -> Unit, onConfirm: () -> Unit) {
    val vm: SplitOrderViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.background())) {
        AppTopBar(title = stringResource(R.string.split_order_title), onBack = onBack)
        Text(stringResource(R.string.checkout_payable) + " " + MoneyFormatter.formatWithSymbol(payable), Modifier.padding(16.dp, 8.dp),
            style = AppTypography.body().copy(color = AppColors.textSecondary()))
        // Only Loading and Completed get their own content; NoLoading, Error and Empty all fall
        // through to the empty state.
        when (vm.loadState.value) {
            LoadState.Loading -> LoadingIndicator(Modifier.weight(1f).fillMaxWidth())
            // weight(1f) gives the middle area whatever height is left after the top bar, the
            // payable line and the bottom bar.
            LoadState.Completed -> LazyColumn(Modifier.weight(1f).fillMaxWidth().background(AppColors.surface())) {
                items(vm.dishMap.values.toList()) { dish ->
                    SplitRow(dish.dish_name, dish.specTexts.joinToString(", "), dish.subtotal.value, dish.isSelected.value, { vm.toggleDish(dish) }) {
                        // The stepper appears only for a selected dish with more than one unit;
                        // otherwise the row just shows the chosen quantity, for example x2.
                        if (dish.isSelected.value && dish.totalQuantity > 1) {
                            Text("−", Modifier.clickableNoIndication(onClick = { vm.changeQuantity(dish, -1) }).padding(8.dp, 0.dp), style = AppTypography.title())
                            // Shows the chosen units over the total, for example 2/3 when two of
                            // three units go into this split.
                            Text("${dish.quantity.value}/${dish.totalQuantity}", style = AppTypography.body())
                            Text("+", Modifier.clickableNoIndication(onClick = { vm.changeQuantity(dish, 1) }).padding(8.dp, 0.dp), style = AppTypography.title())
                        } else Text("x${dish.quantity.value}", style = AppTypography.body())
                    }
                }
                // Costs come after all the dishes in the same list, with an empty detail and no
                // trailing content.
                items(vm.costMap.values.toList()) { cost ->
                    SplitRow(cost.name, "", cost.amount.value, cost.isSelected.value, { vm.toggleCost(cost) }) {}
                }
            }
            else -> EmptyState(Modifier.weight(1f).fillMaxWidth().padding(top = 64.dp), stringResource(R.string.common_no_data_yet))
        }
        Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The total is recomputed from the view model's selection state on each recomposition.
            Text(MoneyFormatter.formatWithSymbol(vm.selectedTotal()), Modifier.weight(1f), style = AppTypography.amount().copy(color = AppColors.textPrimary()))
            // Confirm is enabled only while at least one dish is selected; a selected cost alone
            // does not enable it.
            ActionButton(text = stringResource(R.string.common_confirm), size = ButtonSize.Dialog, enabled = vm.hasSelection(), onClick = onConfirm)
        }
    }
}

@Composable
private fun SplitRow(name: String, detail: String, amount: Long, selected: Boolean, onToggle: () -> Unit, trailing: @Composable () -> Unit) {
    // Tapping anywhere on the row toggles the selection, and a selected row takes the action
    // background colour.
    Row(
        Modifier.fillMaxWidth().background(if (selected) AppColors.actionBackground() else AppColors.surface())
            .clickableNoIndication(onClick = onToggle).padding(16.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(Modifier.weight(1f)) {
            Text(name, style = AppTypography.body().copy(color = AppColors.textPrimary()))
            if (detail.isNotEmpty()) Text(detail, style = AppTypography.caption())
        }
        // Dish rows put the quantity display or stepper here, between the name column and the
        // amount; cost rows pass an empty slot.
        trailing()
        Text(MoneyFormatter.formatWithSymbol(amount), style = AppTypography.body().copy(color = AppColors.textPrimary()))
    }
    Divider(color = AppColors.divider())
}
