/*
 * A total count with dish rows, each a name, amount and quantity.
 */
package com.fensaren.data.report.model

data class DishDetailReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
