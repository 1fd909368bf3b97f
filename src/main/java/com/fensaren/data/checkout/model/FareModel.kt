/*
 * Holds payment totals read by Gson; the three totals take snake_case JSON names, and every field
 * defaults to zero.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class FareModel(
    @SerializedName("change_total")
    val changeTotal: Long? = 0L,
    @SerializedName("pay_total")
    val payTotal: Long? = 0L,
    @SerializedName("round_down_total")
    val roundDownTotal: Long? = 0L,
    val package_fee: Long? = 0L,
)
