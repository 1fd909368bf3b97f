package com.fensaren.data.change_schedule.model

/**
 * The ongoing shift of a shop; every field may be missing when no shift is open.
 */
data class ShiftInfoModel(
    val shift_id: String? = null,
    val staff_id: String? = null,
    val staff_name: String? = null,
    val start_time: Long? = null,
    val status: String? = null
)
