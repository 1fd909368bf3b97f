/*
 * Holds a String status plus a nullable list of SupportDeliveryPlatform values.
 */
package com.fensaren.data.shop.model

data class ThirdPartyDeliverySetting(
    val service_status: String?,
    val support_platform: List<SupportDeliveryPlatform>?
)
