/*
 * Nullable shift record holding a shared-shift flag, a shift ID, and a staff ID and name.
 */
package com.fensaren.data.change_schedule.model

data class CurrentShiftInfoModel(
	val is_all_employees_use_same_shift: Boolean?,
	val shift_id: String?,
	val staff_id: String?,
	val staff_name: String?
)
