package com.fensaren.data.shop.model

/**
 * The shop's attendance (punch in/out) setting; it is also cached as JSON.
 */
data class AttendanceSettingModel(
    val shop_id: String? = null,
    val is_open: Boolean? = null
)
