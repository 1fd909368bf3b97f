package com.fensaren.data.change_schedule.model

/**
 * A role the staff member may punch in as.
 */
data class AttendanceStatusRoleModel(
    val role_id: String? = null,
    val role_name: String? = null
)
