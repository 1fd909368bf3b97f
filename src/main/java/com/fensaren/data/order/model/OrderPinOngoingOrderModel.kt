/*
 * Holds one ongoing order as a data class that Gson can fill from JSON, with its money amounts,
 * table, bar tab, timing and status fields.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.BarTabInfoModel

/**
 * Properties without an annotation use their own snake_case names as JSON keys, while the last
 * four map snake_case keys onto camelCase names through SerializedName. The var properties (unpaid
 * amount, urge flag and the four statuses) can be changed after construction, and the default
 * values apply when Kotlin code calls this constructor.
 */
data class OrderPinOngoingOrderModel(
    val create_at: Long,
    val currency: String,
    val dishes_num: Int?,
    val dishes_ready_quantity: Int? = null,
    val number_of_diners: Int?,
    val duration: Long,
    val fare_version: String?,
    val is_table_order: Boolean,
    val order_id: String,
    val order_type: String,
    val origin: String,
    val pay_time: Long,
    val payment_method: String,
    val pick_up_code: String?,
    val shop_id: String,
    val status: String,
    val table_id: String?,
    val table_num: String?,
    val total_price: Long,
    var unpaid_amount: Long?,
    val user_remark: String?,
    var is_urge: Boolean = false,
    val order_by: String?,
    val bar_tab_info: BarTabInfoModel? = null,
    val sub_order_count: OngoingOrderItemSubOrderCount? = null,
    val bar_tab_id: String?,
    val bar_tab_name: String?,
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
    var paidStatus: String? = null
)
