package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * credit信息
 */
data class PayTotalInfo(
    @SerializedName("credit_count")
    val creditCount: Int?,
    @SerializedName("credit_total")
    val creditTotal: Long?,
    @SerializedName("transaction_count")
    val transactionCount: Int?,
    @SerializedName("transaction_total")
    val transactionTotal: Long?
)
