/*
 * A total count with a list of name, amount and quantity rows.
 */
package com.fensaren.data.report.model

data class OrderReportByDimensionTypeModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
