/*
 * Wraps a list of platform status items, which must be given non-null.
 */
package com.fensaren.data.delivery.go_food.model

data class DeliveryPlatformStatusModel(
    val items: List<DeliveryPlatformStatusItemModel>
)
