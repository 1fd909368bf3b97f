/*
 * Shows each dish as rows of units. A dish with sub_items gets a group row followed by indented
 * rows for its units, and a dish without them is its own single unit. Taps toggle selection, which
 * the view model keys by uid in selectedDishMap. A setting button applies that discount to the
 * selection, and the footer shows the view model's total. The system back, the top-bar back and
 * confirm all go through finishWithResult.
 */
package com.fensaren.phone_checkout.special_discount.ui.page

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.calc.priceOfDish
import app.format.MoneyFormatter
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.AppColors
import theme.AppTypography

/**
 * Dishes one unit a row (grouped rows list their units), selected units take the tapped discount
 * setting; back and confirm both hand the dish list back.
 */
@Composable
fun SpecialDiscountPage() {
    val vm: SpecialDiscountViewModel = viewModel()
    val activity = LocalContext.current as Activity
    // One lambda serves all three exits, so each of them leaves through finishWithResult.
    val finish = { vm.finishWithResult(activity) }
    // BackHandler takes the system back press so it goes through finishWithResult instead of the
    // default finish.
    BackHandler(onBack = finish)
    Column(Modifier.fillMaxSize().background(AppColors.background())) {
        AppTopBar(title = stringResource(R.string.special_discount_title), onBack = finish)
        LazyColumn(Modifier.weight(1f).fillMaxWidth().background(AppColors.surface())) {
            vm.dishList.forEach { dish ->
                val units = dish.sub_items ?: listOf(dish)
                if (dish.sub_items != null) item {
                    // The group row counts as selected only when every unit's uid is in the map.
                    // An empty sub_items list makes all() true, so such a group shows as selected.
                    // A tap on the group toggles all its units together.
                    SpecialDiscountRow(dish, units.all { vm.selectedDishMap.containsKey(it.uid) }) { vm.toggleSelectedDishes(units) }
                }
                items(units) { unit ->
                    SpecialDiscountRow(unit, vm.selectedDishMap.containsKey(unit.uid), Modifier.padding(start = if (dish.sub_items != null) 16.dp else 0.dp),
                        onClear = unit.special_discount?.let { { vm.clearDishDiscount(unit) } }) { vm.toggleSelectedDish(unit) }
                }
            }
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one button per setting and none when the list is null. The buttons stay
            // disabled until at least one unit is selected.
            vm.discountSettings.orEmpty().forEach { setting ->
                ActionButton(text = setting.name, style = ButtonStyle.OutlineAccent, size = ButtonSize.Dialog,
                    enabled = vm.selectedDishMap.isNotEmpty(), onClick = { vm.applyDiscount(setting) })
            }
        }
        Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // totalAmount is state, so the footer updates as discounts are applied or cleared.
            Text(stringResource(R.string.new_print_special_discount_fmt) + " " + MoneyFormatter.formatWithSymbol(vm.totalAmount.value),
                Modifier.weight(1f), style = AppTypography.amount().copy(color = AppColors.textPrimary()))
            ActionButton(text = stringResource(R.string.common_confirm), size = ButtonSize.Dialog, onClick = finish)
        }
    }
}

@Composable
private fun SpecialDiscountRow(
    dish: CheckoutSplitDishesModel,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClear: (() -> Unit)? = null,
    onToggle: () -> Unit
) {
    // The background and the click handler sit before the caller's modifier. An indented unit row
    // therefore still highlights and takes taps across its full width, with the indent only
    // shifting its content.
    Row(
        Modifier.fillMaxWidth().background(if (selected) AppColors.actionBackground() else AppColors.surface())
            .clickableNoIndication(onClick = onToggle).then(modifier).padding(16.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(Modifier.weight(1f)) {
            Text("${dish.spu_name} x${dish.quantity}", style = AppTypography.body().copy(color = AppColors.textPrimary()))
            // The discount line appears only when the dish has a special discount, showing its
            // name and minus its amount.
            dish.special_discount?.let {
                Text("${it.name} -${MoneyFormatter.formatWithSymbol(it.amount)}", style = AppTypography.caption().copy(color = AppColors.priceText()))
            }
        }
        // The price column is priceOfDish() times quantity: a price of 1200 with quantity 3 shows
        // 3600 formatted.
        Text(MoneyFormatter.formatWithSymbol(dish.priceOfDish().toLong() * dish.quantity), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        if (onClear != null) Text(stringResource(R.string.common_delete), Modifier.clickableNoIndication(onClick = onClear),
            style = AppTypography.body().copy(color = AppColors.accent()))
    }
    // Every row, group or unit, is followed by a full-width divider.
    Divider(color = AppColors.divider())
}
