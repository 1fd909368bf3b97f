/*
 * Edits one kitchen-receipt rule: a copy count per kitchen paper type, all products or chosen spus
 * and categories, and a remark. init copies a saved rule into Compose state once. setQuantity and
 * setProducts change that state, and result builds the KitchenReceiptModel from it, dropping
 * receipts with a count of 0.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel

/** One kitchen-receipt rule of a printer: copies of each kitchen receipt, the products it covers, and a remark. */
class KitchenReceiptViewModel : ViewModel() {
    /**
     * Stays -1 when there is no saved rule.
     */
    private var id = -1
    val receipts = mutableStateListOf<OrderReceiptModel>()
    val isPrintAllProducts = mutableStateOf(true)
    val spuList = mutableStateListOf<String>()
    val categoryList = mutableStateListOf<String>()
    val remark = mutableStateOf("")

    fun init(saved: KitchenReceiptModel?) {
        // A filled receipts list marks an earlier init, so a recreated screen keeps its edits.
        if (receipts.isNotEmpty()) return
        id = saved?.id ?: -1
        // Creates one row per PaperType whose name begins with kitchen_, in enum order. Each row
        // takes the saved count for that type. A type missing from a saved rule gets 0, while a
        // new rule (saved is null) starts every type at 1.
        receipts.addAll(PaperType.values().filter { it.name.startsWith("kitchen_") }.map { type -> OrderReceiptModel(type, saved?.receiptList?.firstOrNull { it.pagerType == type }?.quantity ?: if (saved == null) 1 else 0) })
        isPrintAllProducts.value = saved?.isPrintAllProducts ?: true
        spuList.addAll(saved?.spuList.orEmpty())
        categoryList.addAll(saved?.categoryList.orEmpty())
        remark.value = saved?.remark.orEmpty()
    }

    fun setQuantity(index: Int, quantity: Int) {
        // The element is replaced rather than changed so the state list notifies the page. Counts
        // are clamped: 10 becomes 9 and -1 becomes 0.
        receipts[index] = OrderReceiptModel(receipts[index].pagerType, quantity.coerceIn(0, 9))
    }

    /** Products chosen on the select-product page; none chosen means all products. */
    fun setProducts(spus: List<String>, categories: List<String>) {
        spuList.clear(); spuList.addAll(spus)
        categoryList.clear(); categoryList.addAll(categories)
        // Example: an empty spus list and one category gives false, and result then keeps both
        // lists.
        isPrintAllProducts.value = spus.isEmpty() && categories.isEmpty()
    }

    /** The rule as the printer page reads it back (request 260, extra "result"). */
    fun result() = KitchenReceiptModel(id, receipts.filter { it.quantity > 0 }, isPrintAllProducts.value,
        spuList.toList().takeUnless { isPrintAllProducts.value }, categoryList.toList().takeUnless { isPrintAllProducts.value }, remark.value.ifBlank { null })
}
