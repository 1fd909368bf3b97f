package com.fensaren.data.checkout.model

/**
 * The terminals of a shop for one payment platform.
 */
data class PayDeviceListModel(
    val device_list: List<PayDeviceModel>?,
    val is_need_cancel: Boolean?
)

/**
 * One terminal as the device list returns it.
 */
data class PayDeviceModel(
    val device_id: String,
    val name: String?
)
