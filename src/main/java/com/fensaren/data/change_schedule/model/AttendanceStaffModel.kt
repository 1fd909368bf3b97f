/*
 * Describes one staff member's attendance; id and status are the only non-null fields.
 */
package com.fensaren.data.change_schedule.model

data class AttendanceStaffModel(
    val account: String?,
    val id: String,
    val latest_punch_time: Long?,
    val nickname: String?,
    val punch_duration_secs: Long?,
    val status: String
)
