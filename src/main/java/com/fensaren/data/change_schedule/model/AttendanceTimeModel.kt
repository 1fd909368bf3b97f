/*
 * Wraps a single nullable current_time value as a standalone model.
 */
package com.fensaren.data.change_schedule.model

data class AttendanceTimeModel(val current_time:Long?)
