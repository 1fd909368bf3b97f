package com.fensaren.data.change_schedule.model

/**
 * The ongoing shift of a shop; every field may be missing when no shift is open. items lists the
 * open shifts (all users' when asked for), cash_drawer_summary the drawer's cash of this shift.
 */
data class ShiftInfoModel(
    val shift_id: String? = null,
    val staff_id: String? = null,
    val staff_name: String? = null,
    val start_time: Long? = null,
    val status: String? = null,
    val cash_drawer_summary: CashDrawerSummary? = null,
    val items: List<ShiftInfoItemModel>? = null
)
