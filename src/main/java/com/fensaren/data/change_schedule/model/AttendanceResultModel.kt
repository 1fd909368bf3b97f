/*
 * Carries one punch attempt's outcome; every field except punch_time is nullable, including the
 * success flag.
 */
package com.fensaren.data.change_schedule.model

data class AttendanceResultModel(
    val attendance_record_id: String?,
    val punch_record_id: String?,
    val punch_result: String?,
    val punch_time: Long,
    val punch_type: String?,
    val error_code:Int?,
    val is_success:Boolean?
)
