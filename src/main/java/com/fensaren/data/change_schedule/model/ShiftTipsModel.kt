package com.fensaren.data.change_schedule.model

/**
 * Tips of one staff member in a shift.
 */
data class ShiftTipsModel(
    val staff_name: String? = "",
    val tips_amount: Long? = 0L,
    val tips_count: Int? = 0
)
