/*
 * Holds the delivery order items with their total and anchor id, plus per-status and per-type
 * order counts, with JSON keys mapped by Gson names.
 */
package com.fensaren.data.delivery.orderpin.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments.
 */
data class DeliveryListModel(
    @SerializedName("anchor_id") val anchorId: String? = "",
    val total: Int? = null,
    val items: List<DeliveryListItemModel>? = null,
    @SerializedName("order_status_quantity") val orderQuantityList: OrderQuantityModel = OrderQuantityModel(),
    @SerializedName("order_type_quantity") val orderTypeQuantity: OrderTypeQuantityModel = OrderTypeQuantityModel()
)
