/*
 * A row of the online order list; amount_display is a String here, while DeliveryListItemModel
 * keeps it as a Long.
 */
package com.fensaren.data.order.model

data class OnlineOrderListItemModel(
    val order_id: String = "",
    val meal_number: String? = null,
    val is_urge: Boolean? = null,
    val status: String = "",
    val delivery_method: String = "",
    val platform: String = "",
    val amount_display: String = "",
    val order_at: Long = 0
)
