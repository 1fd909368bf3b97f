/*
 * Carries an online payment query result: result text, failure reason and an order-finished flag.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class QueryOnlinePayModel(
    @SerializedName("payment_result") val paymentResult: String? = "",
    @SerializedName("fail_reason") val failReason: String? = "",
    var is_order_finished: Boolean = false,
)
