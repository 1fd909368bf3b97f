package com.fensaren.data.shop.model

/**
 * Which online order entrances the shop accepts.
 */
data class OnlineOrderEntryConfigModel(
    val is_accept_self_pick_up: Boolean? = null,
    val self_delivery_setting: SelfDeliverySetting? = null
)
