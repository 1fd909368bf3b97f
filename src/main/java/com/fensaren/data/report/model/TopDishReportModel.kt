/*
 * Nullable total count and NameAmountModel dish rows, both defaulting to null.
 */
package com.fensaren.data.report.model

data class TopDishReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
