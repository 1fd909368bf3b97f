package com.fensaren.data.report.model

/** Taxes payable by tax, the tax of refunded orders, and the net amount. */
data class TaxReportModel(
    val payable_taxes: List<PayableTaxModel>? = null,
    val refund_order_tax: Long? = null,
    val amount: Long? = null
)
