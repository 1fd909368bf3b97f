/*
 * Same shape as AutoPrintCondition but lists receipts as ReceiptV2DTO items.
 */
package com.fensaren.data.shop.model

data class AutoPrintConditionV2(
    val name: String?,
    val print_receipts: List<ReceiptV2DTO>?
)
