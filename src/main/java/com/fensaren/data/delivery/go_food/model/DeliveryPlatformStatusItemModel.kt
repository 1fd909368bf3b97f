/*
 * Pairs a country and platform with a status string; all three are required.
 */
package com.fensaren.data.delivery.go_food.model

data class DeliveryPlatformStatusItemModel(
    val country: String,
    val platform: String,
    val status: String
)
