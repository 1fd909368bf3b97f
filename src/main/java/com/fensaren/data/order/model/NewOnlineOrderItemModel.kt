/*
 * Holds one online order as read from JSON with Gson, with nullable nested objects for customer,
 * delivery, fare, flags, third-party data and times; most properties bind to JSON keys by their
 * own snake_case names.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * The four status properties map camelCase names to snake_case keys through SerializedName, and
 * they and payment_method are var, so they can be reassigned after parsing.
 */
data class NewOnlineOrderItemModel(
    val country: String,
    val customer: NewOnlineOrderItemCustomer?,
    val delivery_info: NewOnlineOrderItemDeliveryInfo?,
    val delivery_method: String,
    val dishes_quantity: Int,
    val fare: NewOnlineOrderItemFare?,
    val flags: NewOnlineOrderItemFlags?,
    val meal_number: String? = "",
    val order_id: String,
    val platform: String,
    val platform_name: String?,
    val platform_type: String?,
    val platform_icon: String?,
    val shop_id: String,
    val source: String,
    val status: String,
    val third_party_info: NewOnlineOrderItemThirdPartyInfo?,
    val times: NewOnlineOrderItemTimes?,
    var payment_method: String? = "",
    @SerializedName("order_status") var orderStatus: String? = null,
    @SerializedName("meal_prepare_status") var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status") var fulfillmentStatus: String? = null,
    @SerializedName("paid_status") var paidStatus: String? = null
)
