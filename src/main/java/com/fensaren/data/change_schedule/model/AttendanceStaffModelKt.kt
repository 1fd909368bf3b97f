/*
 * Adds a clock-in check to staff records, callable from Java as a static method on
 * AttendanceStaffModelKt.
 */
@file:JvmName("AttendanceStaffModelKt")

package com.fensaren.data.change_schedule.model

fun AttendanceStaffModel.isClockIn():Boolean{
   // Exact, case-sensitive match, so any other status value counts as not clocked in.
   return this.status == "at_work"
}
