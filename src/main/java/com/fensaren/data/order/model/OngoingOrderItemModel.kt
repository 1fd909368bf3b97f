/*
 * Describes one ongoing order as read from JSON: its times, dish progress, diners, table or bar
 * tab, pick-up code, price, third-party platform and status strings. Most property names match
 * snake_case keys directly, while timeoutDays and the four camelCase status fields get their keys
 * from @SerializedName.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * Only is_urge and the four status strings are var and can change on an existing item; other
 * fields need copy().
 */
data class OngoingOrderItemModel(
    val create_at: Long,
    val dishes_num: Int?,
    val dishes_ready_quantity: Int?,
    val number_of_diners: Int? = null,
    val duration: Long,
    val is_table_order: Boolean,
    val order_id: String,
    val order_type: String,
    val origin: String? = null,
    val pick_up_code: String?,
    val table_id: String? = null,
    val table_num: String? = null,
    val total_price: Long,
    var is_urge: Boolean = false,
    val order_by: String? = null,
    val sub_order_count: OngoingOrderItemSubOrderCount? = null,
    val bar_tab_id: String? = null,
    val bar_tab_name: String? = null,
    val is_third_party: Boolean = false,
    val platform_icon: String? = null,
    val platform_name: String? = null,
    val is_gift_card: Boolean?,
    @SerializedName("timeout_days")
    val timeoutDays: Int? = null,
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
)
