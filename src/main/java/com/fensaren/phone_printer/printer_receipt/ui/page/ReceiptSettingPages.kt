/*
 * Compose pages for three printer settings: order receipts, a kitchen-receipt rule, and the
 * products of that rule. Each page gets its view model through viewModel(), keyed by class, so it
 * shares the instance of the activity it runs in. Each page wraps its rows in SettingPage, which
 * places a save button under a weighted body. Rows only report changes through callbacks. Clamping
 * and toggling happen in the view models, and the activities decide what saving returns.
 */
package com.fensaren.phone_printer.printer_receipt.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.getPaperTypeName
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel
import theme.AppColors
import theme.AppTypography

/**
 * Copy-count row. Minus and plus pass quantity minus or plus one to onChange without bounds. For
 * example, minus at 0 sends -1, which setQuantity in either view model clamps back to 0.
 */
@Composable
private fun QuantityRow(receipt: OrderReceiptModel, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(receipt.getPaperTypeName(), Modifier.weight(1f), style = AppTypography.body())
        Text("-", Modifier.clickable { onChange(receipt.quantity - 1) }.padding(horizontal = 12.dp), style = AppTypography.title())
        Text(receipt.quantity.toString(), style = AppTypography.body())
        Text("+", Modifier.clickable { onChange(receipt.quantity + 1) }.padding(horizontal = 12.dp), style = AppTypography.title())
    }
    Divider(color = AppColors.dividerColor())
}

/**
 * The label takes the remaining width and the switch sits at the end. The checked state belongs to
 * the caller.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = AppTypography.body())
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * The content column gets weight 1f, so it fills the space between the top bar and the save
 * button, which stays at the bottom.
 */
@Composable
private fun SettingPage(title: String, onSave: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = title)
        Column(Modifier.weight(1f), content = content)
        ScreenContainer { ActionButton(Modifier.fillMaxWidth(), text = stringResource(R.string.common_save), onClick = onSave) }
    }
}

@Composable
fun OrderReceiptPage(onSave: () -> Unit) {
    val vm: OrderReceiptViewModel = viewModel()
    SettingPage(stringResource(R.string.printer_order_receipt), onSave) {
        // The index passed to setQuantity is the row position. It matches the list because
        // setQuantity replaces elements in place and never reorders them.
        vm.receipts.forEachIndexed { i, receipt -> QuantityRow(receipt) { vm.setQuantity(i, it) } }
        // Each switch writes the view model's state directly. The activity reads these values only
        // when saving.
        SwitchRow(stringResource(R.string.printer_print_other_device_order), vm.isPrintOtherDeviceOrder.value) { vm.isPrintOtherDeviceOrder.value = it }
        SwitchRow(stringResource(R.string.printer_print_not_merchant_place_order), vm.isPrintNotMerchantPlaceOrder.value) { vm.isPrintNotMerchantPlaceOrder.value = it }
    }
}

/**
 * onSelectProducts runs when the product summary line is tapped.
 */
@Composable
fun KitchenReceiptPage(onSelectProducts: () -> Unit, onSave: () -> Unit) {
    val vm: KitchenReceiptViewModel = viewModel()
    SettingPage(stringResource(R.string.printer_kitchen_receipt), onSave) {
        vm.receipts.forEachIndexed { i, receipt -> QuantityRow(receipt) { vm.setQuantity(i, it) } }
        // Shows the all-products label, or else the number of chosen categories plus chosen
        // products. For example, 2 categories and 3 dishes show 5.
        Text(
            stringResource(R.string.printer_print_products) + ": " + if (vm.isPrintAllProducts.value) stringResource(R.string.printer_all_products) else (vm.categoryList.size + vm.spuList.size).toString(),
            Modifier.fillMaxWidth().clickable(onClick = onSelectProducts).padding(16.dp), style = AppTypography.body()
        )
        // Every keystroke is written to remark. KitchenReceiptViewModel.result turns a blank
        // remark into null.
        OutlinedTextField(vm.remark.value, { vm.remark.value = it }, Modifier.fillMaxWidth().padding(16.dp), label = { Text(stringResource(R.string.print_remark)) })
    }
}

/**
 * Shows the menu as a lazy list: one checkbox row per category, with an indented checkbox row per
 * dish.
 */
@Composable
fun KitchenReceiptSelectProductPage(onSave: () -> Unit) {
    val vm: KitchenReceiptSelectProductViewModel = viewModel()
    SettingPage(stringResource(R.string.printer_print_products), onSave) {
        LazyColumn(Modifier.fillMaxSize()) {
            // items reads vm.categories, a state list, so the list fills in when the menu load
            // finishes.
            items(vm.categories) { category ->
                val whole = category.category_id in vm.selectedCategories
                // Both the row click and the checkbox call toggleCategory, so tapping either one
                // selects or clears the whole category.
                Row(Modifier.fillMaxWidth().clickable { vm.toggleCategory(category) }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(whole, { vm.toggleCategory(category) })
                    Text(category.name, style = AppTypography.sectionTitle())
                }
                category.dishes_list.orEmpty().forEach { dish ->
                    Row(Modifier.fillMaxWidth().padding(start = 32.dp), verticalAlignment = Alignment.CenterVertically) {
                        // While the category is whole, each dish shows as checked and is disabled,
                        // because toggleCategory already removed its ids from selectedSpus.
                        // Otherwise the box shows the dish id's membership and toggles it.
                        Checkbox(whole || dish.id in vm.selectedSpus, { vm.toggleDish(dish.id) }, enabled = !whole)
                        Text(dish.name, style = AppTypography.body())
                    }
                }
            }
        }
    }
}
