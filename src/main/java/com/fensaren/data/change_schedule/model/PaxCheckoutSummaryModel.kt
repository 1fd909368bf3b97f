/*
 * Mutable aggregate of Long tip, subtotal and total amounts, each defaulting to zero.
 */
package com.fensaren.data.change_schedule.model

data class PaxCheckoutSummaryModel(
    var tips_total: Long = 0,
    var sub_total: Long = 0,
    var total: Long = 0
)
