/*
 * Ongoing-order list with handled, timeout and IVU counts; Gson maps timeout_days to timeoutDays,
 * which defaults to null when built from Kotlin.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

data class OrderPinOngoingOrderListModel(
    val is_open_ivu: Boolean?,
    val ivu_number_count: Int,
    val total: Int,
    val items: List<OrderPinOngoingOrderModel>?,
    var handle_order_count: Int?,
    var timeout_order_count: Int?,
    @SerializedName("timeout_days")
    val timeoutDays: Int? = null
)
