/*
 * Wraps the list of per-country platform status entries.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryPlatformStatusModel(
    val items: List<DeliveryPlatformStatusItemModel>
)
