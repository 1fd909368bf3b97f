/*
 * Holds a user's attendance state and whether punching in or out is allowed; as a plain class
 * rather than a data class, it has no value equality or copy.
 */
package com.fensaren.data.change_schedule.model

class AttendanceStatusModel constructor(
    val account: String,
    val allow_punch_in: Boolean,
    val allow_punch_out: Boolean,
    val attendance_status: String,
    val nickname: String?,
    val punch_duration_secs: Long?,
    val current_time: Long?,
    val user_id: String?,
    val punch_in_time: Long?,
    val external: AttendanceStatusExternalModel?,
    val selective_roles: List<AttendanceStatusRoleModel>?
)
