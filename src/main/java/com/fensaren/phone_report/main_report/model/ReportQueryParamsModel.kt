/*
 * A [start, end) period in milliseconds and the shop ids for one report query.
 */
package com.fensaren.phone_report.main_report.model

data class ReportQueryParamsModel(val startTimeMillis: Long, val endTimeMillis: Long, val selectedShopIdList: List<String>)
