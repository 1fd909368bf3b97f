/*
 * Holds the delivery platform list, which may be null as well as empty.
 */
package com.fensaren.data.shop.model

data class DeliveryPlatformListModel(
    val platform_list: List<DeliveryPlatformListItemModel>? = null
)
