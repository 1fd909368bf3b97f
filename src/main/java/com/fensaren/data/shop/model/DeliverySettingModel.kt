/*
 * Wraps the shop's delivery platforms; the list may be null or empty.
 */
package com.fensaren.data.shop.model

data class DeliverySettingModel(
    val delivery_platforms: List<DeliveryPlatformModel>? = null
)
