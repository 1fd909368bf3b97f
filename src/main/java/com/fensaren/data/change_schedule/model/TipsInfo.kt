/*
 * Summary of tips that Gson reads from JSON. The count fields use @SerializedName to map
 * snake_case keys to camelCase names, while the amount fields keep their JSON names.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class TipsInfo(
    @SerializedName("cash_tips_count")
    val cashTipsCount: Int?,

    @SerializedName("gratuity_count")
    val gratuityCount: Int?,

    @SerializedName("non_cash_tips_count")
    val nonCashTipsCount: Int?,

    @SerializedName("tips_count")
    val tipsCount: Int?,

    val cash_tips: Long?,
    val non_cash_tips: Long?,

    val third_party_payment_tips: Long?,
    val tips_total: Long?,
    val un_record_orders: Long?,

    val tips_items: List<TipsItemInfo>? = null,
    val gratuity: Long? = null
)
