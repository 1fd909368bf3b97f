package com.fensaren.data.checkout.model

/**
 * A card terminal the app may pay through. device_name is blank for platforms whose devices can't
 * be told apart; is_need_cancel comes from the list response and is the same for every device.
 */
data class PayDeviceListItemModel(
    val device_id: String,
    val is_need_cancel: Boolean?,
    val device_name: String?
)
