/*
 * Holds one order record as plain data with no behaviour of its own. Gson reads the snake_case
 * properties under their own names as JSON keys, while the four camelCase status properties use
 * @SerializedName to map to snake_case keys.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * Properties declared with var, such as delivery_platform, tips, unpaid_amount and the four status
 * fields, can be reassigned after the object is built. Nullable types mark values that may be
 * null, and several of them default to null, an empty string or zero.
 */
data class OrderItemModel(
    val update_at: Long,
    val create_at: Long,
    val currency: String,
    val duration: Long,
    var delivery_platform: String = "",
    val is_table_order: Boolean,
    val is_exists_bill: Boolean,
    val is_urge: Boolean,
    val order_id: String,
    val order_type: String,
    val sub_order_id: String = "",
    val payment_method: String,
    val pay_time: Long,
    val pick_up_code: String? = "",
    val shop_id: String,
    val status: String,
    val table_num: String? = "",
    val table_id: String?,
    val total_price: Long,
    var unpaid_amount: Long? = 0,
    var tips: OrderItemTipsModel? = null,
    var last_checkout_shift_staff: String? = null,
    var pay_channels: List<String>? = null,
    var payment_record_list: List<OrderItemPaymentRecordModel>? = null,
    val origin: String? = null,
    val bar_tab_name: String? = null,
    val is_gift_card :Boolean?=null,
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null
)
