/*
 * One staff row: attendance count, average working hours, abnormal punches, store name and roles.
 */
package com.fensaren.data.report.model

data class AttendanceListItemModel(
    val staff_name: String? = null,
    val attendance_times: Int? = null,
    val average_working_hours: Double? = null,
    val punch_abnormal: Int? = null,
    val store_name: String? = null,
    val roles: List<String>? = null
)
