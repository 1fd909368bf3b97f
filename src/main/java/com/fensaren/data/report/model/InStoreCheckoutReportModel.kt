package com.fensaren.data.report.model

/** Payments received and refunded per channel; amounts in minor units, refunds as positive magnitudes. */
data class InStoreCheckoutReportModel(
    val items: List<CheckoutChannelAmountModel>? = null,
    val receive_total: Long? = null,
    val refund_items: List<CheckoutChannelAmountModel>? = null,
    val refund_total: Long? = null,
    val payable_tax_total: Long? = null,
    val net_sales_total: Long? = null
)
