/*
 * Bundles checkout records, a summary and an Int total, every field nullable.
 */
package com.fensaren.data.change_schedule.model

data class PaxCheckoutStatisticsModel(
    val items: List<PaxCheckoutInfoModel>?,
    val summary: PaxCheckoutSummaryModel?,
    val total: Int?
)
