package com.fensaren.data.shop.model

import java.io.Serializable

/**
 * A way an order is delivered, as the shop's delivery setting lists it: the platform code
 * ("self_delivery" for the shop's own riders) and whether it is switched "on".
 */
data class DeliveryPlatformModel(
    val platform: String? = null,
    val status: String? = null,
) : Serializable
