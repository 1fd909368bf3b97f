/*
 * A row of the delivery order list. @SerializedName maps the snake_case JSON keys to the camelCase
 * properties, and the other fields keep their JSON names. Every parameter has a default, so Kotlin
 * gives the class a no-arg constructor. Gson can then keep these defaults for keys the JSON lacks:
 * is_third_party stays true and orderId stays empty.
 */
package com.fensaren.data.delivery.orderpin.model

import com.google.gson.annotations.SerializedName

data class DeliveryListItemModel(
    val order_at: Long = 0L,
    @SerializedName("dishes_quantity") val dishesQuantity: Int? = null,
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("delivery_method") val deliveryMethod: String = "",
    @SerializedName("meal_number") val mealNumber: String? = null,
    @SerializedName("amount_display") val amountDisplay: Long = 0L,
    val is_urge: Boolean = false,
    val status: String? = null,
    val is_third_party: Boolean = true,
    val platform_icon: String? = null,
    val platform_name: String? = null,
    val is_gift_card: Boolean? = null,
    @SerializedName("order_status") val orderStatus: String? = null,
    @SerializedName("meal_prepare_status") val mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status") val fulfillmentStatus: String? = null,
    @SerializedName("paid_status") val paidStatus: String? = null
)
