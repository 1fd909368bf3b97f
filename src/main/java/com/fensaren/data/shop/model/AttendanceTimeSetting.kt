/*
 * Attendance window: start and end time strings, punch grace minutes and timezone offset, all
 * nullable.
 */
package com.fensaren.data.shop.model

data class AttendanceTimeSetting(
    val cross_midnight: Boolean?,
    val end_time: String?,
    val punch_in_grace_period_minutes: Int?,
    val punch_out_grace_period_minutes: Int?,
    val start_time: String?,
    val tz_offset_minutes: Int?
)
