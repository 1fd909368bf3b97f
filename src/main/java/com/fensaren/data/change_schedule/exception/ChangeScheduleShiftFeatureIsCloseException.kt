/*
 * Runtime exception for the change-schedule code, with no message or cause.
 */
package com.fensaren.data.change_schedule.exception

class ChangeScheduleShiftFeatureIsCloseException : RuntimeException()
