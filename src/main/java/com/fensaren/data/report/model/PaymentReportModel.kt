/*
 * A total count with payment rows of name, amount and quantity.
 */
package com.fensaren.data.report.model

data class PaymentReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
