/*
 * Keeps a copy count for every non-kitchen paper type and two order-source switches in Compose
 * state, seeded once by init. The page edits that state, and result packs it into an intent using
 * the extra names the activity reads.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.view_model

import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel

/** Which order receipts a printer prints and how many copies (0 = none), and which orders it prints them for. */
class OrderReceiptViewModel : ViewModel() {
    val receipts = mutableStateListOf<OrderReceiptModel>()
    val isPrintOtherDeviceOrder = mutableStateOf(true)
    val isPrintNotMerchantPlaceOrder = mutableStateOf(true)

    fun init(saved: List<OrderReceiptModel>?, printOtherDeviceOrder: Boolean, printNotMerchantPlaceOrder: Boolean) {
        // A filled list marks an earlier init, so edits survive recreation.
        if (receipts.isNotEmpty()) return
        // Types missing from the saved list get 0, so a first setup prints no order receipt until
        // a count is raised. The kitchen_ types are left to KitchenReceiptViewModel.
        receipts.addAll(PaperType.values().filterNot { it.name.startsWith("kitchen_") }.map { type -> OrderReceiptModel(type, saved?.firstOrNull { it.pagerType == type }?.quantity ?: 0) })
        isPrintOtherDeviceOrder.value = printOtherDeviceOrder
        isPrintNotMerchantPlaceOrder.value = printNotMerchantPlaceOrder
    }

    fun setQuantity(index: Int, quantity: Int) {
        // Replacing the element makes the state list notify observers. Counts are clamped to 0..9.
        receipts[index] = OrderReceiptModel(receipts[index].pagerType, quantity.coerceIn(0, 9))
    }

    /** The setting as the printer page reads it back (request 259). */
    fun result(): Intent = Intent()
        .putExtra("order_receipt_list", ArrayList(receipts.filter { it.quantity > 0 }))
        .putExtra("is_print_other_device_order", isPrintOtherDeviceOrder.value)
        .putExtra("is_print_not_merchant_place_order", isPrintNotMerchantPlaceOrder.value)
}
