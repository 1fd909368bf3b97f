package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/** One batch close of a card terminal, reported to the backend. */
data class TransactionSettleUpdateModel(
    @SerializedName("batch_type") val batchType: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    val amount: Long,
    @SerializedName("pos_app") val posApp: String,
    @SerializedName("tms_type") val tmsType: String,
    @SerializedName("pay_response_str") val payResponseStr: String? = null,
    @SerializedName("transaction_status") val transactionStatus: String,
    val reason: String,
    @SerializedName("transaction_amount") val transactionAmount: Long = 0L
)
