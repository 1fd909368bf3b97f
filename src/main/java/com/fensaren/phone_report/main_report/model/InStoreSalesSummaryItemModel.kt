package com.fensaren.phone_report.main_report.model

/** One line of a sales breakdown; [isSubtraction] shows it with a minus, [canOmit] hides it at 0. */
data class InStoreSalesSummaryItemModel(
    val name: String?,
    val amount: Long,
    val isSubtraction: Boolean = false,
    val canOmit: Boolean = false,
)
