package com.fensaren.phone_report.main_report.model

/** One line of a sales breakdown; [isSubstraction] shows it with a minus, [canOmit] hides it at 0. */
data class InStoreSalesSummaryItemModel(
    val name: String?,
    val amount: Long,
    val isSubstraction: Boolean = false,
    val canOmit: Boolean = false,
)
