/*
 * A nullable total count paired with nullable NameAmountModel category rows.
 */
package com.fensaren.data.report.model

data class TopDishCategoryReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
