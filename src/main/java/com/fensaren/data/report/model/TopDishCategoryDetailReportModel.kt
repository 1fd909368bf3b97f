/*
 * A total count with category detail rows of name, amount and quantity.
 */
package com.fensaren.data.report.model

data class TopDishCategoryDetailReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
