/*
 * A total count plus NameAmountModel rows, both nullable with null defaults.
 */
package com.fensaren.data.report.model

data class ShopOrderDetailReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
