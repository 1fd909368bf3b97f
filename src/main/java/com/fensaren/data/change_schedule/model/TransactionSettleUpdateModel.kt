/*
 * Gson model of a terminal settlement update. @SerializedName maps each snake_case JSON key to a
 * camelCase property. amount and transactionAmount are non-null and default to 0, while every
 * other field defaults to null.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class TransactionSettleUpdateModel(
    @SerializedName("batch_type") val batchType: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("amount") val amount: Long = 0L,
    @SerializedName("pos_app") val posApp: String? = null,
    @SerializedName("tms_type") val tmsType: String? = null,
    @SerializedName("pay_response_str") val payResponseStr: String? = null,
    @SerializedName("transaction_status") val transactionStatus: String? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("transaction_amount") val transactionAmount: Long = 0L
)
