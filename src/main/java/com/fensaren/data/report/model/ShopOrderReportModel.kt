/*
 * A nullable total count with a nullable list of NameAmountModel rows.
 */
package com.fensaren.data.report.model

data class ShopOrderReportModel(val total: Int? = null, val items: List<NameAmountModel>? = null)
