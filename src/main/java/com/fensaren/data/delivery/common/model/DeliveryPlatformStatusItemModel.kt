/*
 * Pairs a platform with its status within one country.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryPlatformStatusItemModel(
    val country: String,
    val platform: String,
    val status: String,
)
