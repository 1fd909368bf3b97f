/*
 * Holds a direct payment's status and failure reason from snake_case JSON keys; is_order_finished
 * alone is mutable and non-null, defaulting to false.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class PaymentDirectResultModel(
    @SerializedName("payment_status")
    val paymentStatus: String? = "",
    @SerializedName("fail_reason")
    val failReason: String? = "",
    var is_order_finished: Boolean = false
)
