package com.fensaren.data.change_schedule.model

/**
 * One shift of the shift history, as listed for picking a shift.
 */
data class ShiftInfoItemModel(
    val id: String = "",
    val creator: String? = null,
    val start_time: Long? = null,
    val end_time: Long? = null
)
