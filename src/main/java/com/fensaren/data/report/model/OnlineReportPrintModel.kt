/*
 * Groups the online report sections for printing; it reuses the in-store checkout model, and any
 * section may be null.
 */
package com.fensaren.data.report.model

data class OnlineReportPrintModel(
    val completed: OnlineCompletedModel? = null,
    val completed_v2: OnlineCompletedV2Model? = null,
    val order_source: List<OrderSourceModel>? = null,
    val product_report: AmountQuantityReportModel? = null,
    val checkout_report: InStoreCheckoutReportModel? = null,
    val tax: TaxReportModel? = null
)
