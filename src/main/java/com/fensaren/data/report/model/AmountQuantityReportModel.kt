package com.fensaren.data.report.model

/** A report of named rows with quantity and amount (categories, products, extras), and its totals. */
data class AmountQuantityReportModel(
    val items: List<AmountQuantityItemModel>? = null,
    val quantity: Long = 0,
    val amount: Long? = null
)
