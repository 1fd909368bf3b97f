/*
 * Holds a service status string and a mutable list of supported delivery platforms.
 */
package com.fensaren.data.delivery.orderpin.model

import com.fensaren.data.shop.model.SupportDeliveryPlatform

data class DeliverySettingModel(
    var service_status: String? = "",
    var support_platform: List<SupportDeliveryPlatform>? = emptyList(),
)
