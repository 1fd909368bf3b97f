package com.fensaren.data.change_schedule.model

/**
 * Holds start and end times as nullable Longs; nothing enforces that start precedes end.
 */
data class ShiftSettlementTimeModel(
    val start_time: Long?,
    val end_time: Long?
)
