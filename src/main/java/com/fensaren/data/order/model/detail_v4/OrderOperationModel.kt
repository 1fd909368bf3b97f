/*
 * Carries an order's id and status values, and Gson maps each snake_case JSON key to its property
 * via SerializedName. All default to null, and only orderId is read-only.
 */
package com.fensaren.data.order.model.detail_v4

import com.google.gson.annotations.SerializedName

data class OrderOperationModel(
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
)
