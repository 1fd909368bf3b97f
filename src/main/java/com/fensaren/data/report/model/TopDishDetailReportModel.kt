/*
 * A total count and a list of dish detail NameAmountModel rows.
 */
package com.fensaren.data.report.model

data class TopDishDetailReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
