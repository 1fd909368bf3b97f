/*
 * Nullable discount tally of name, amount and quantity, defaulting to empty text and zero.
 */
package com.fensaren.data.change_schedule.model

data class ShiftOrderDiscountStatistics(
    var name: String? = "",
    var amount: Long? = 0L,
    var quantity: Int? = 0
)
