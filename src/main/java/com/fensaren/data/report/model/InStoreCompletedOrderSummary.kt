/*
 * Order count, a sales summary and per-name payment amounts, all nullable.
 */
package com.fensaren.data.report.model

data class InStoreCompletedOrderSummary(
    val order_total: Int? = null,
    val sales_summary: SalesSummaryModel? = null,
    val payment_details: List<NameAmountModel>? = null
)
