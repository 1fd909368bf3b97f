package com.fensaren.data.shop.model

/**
 * A delivery platform: enum is the code orders carry, name the name shown.
 */
data class DeliveryPlatformListItemModel(
    val enum: String? = null,
    val name: String? = null,
    val icon: String? = null
)
