/*
 * Names a condition and lists its receipts as ReceiptDTO items; both nullable.
 */
package com.fensaren.data.shop.model

data class AutoPrintCondition(
    val name: String?,
    val print_receipts: List<ReceiptDTO>?
)
