/*
 * One payment record of an order item; Gson fills edcType from the edc_type key.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

data class OrderItemPaymentRecordModel(
    var pay_channel: String,
    var amount: Long?,
    var pay_sub_channel: String?,
    @SerializedName("edc_type")
    val edcType: String?
)
