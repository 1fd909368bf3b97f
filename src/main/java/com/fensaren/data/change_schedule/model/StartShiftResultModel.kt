/*
 * Holds an optional attendance punch result, the only data a start-shift result carries.
 */
package com.fensaren.data.change_schedule.model

data class StartShiftResultModel(
    val punch: AttendanceResultModel?
)
