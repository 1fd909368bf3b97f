package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * 付款总计信息
 */
data class PayAmountInfo(
    val amount: Long = 0,
    val count: Int? = 0,
    @SerializedName("pay_channel")
    val payChannel: String = "",
    val pay_sub_channel: String? = "",
    val payment_form: String? = "",
    val percent: Float = 0f,
    @SerializedName("edc_type")
    val edcType: String? = ""
)
