/*
 * Holds the amount totals of a split checkout, mapping snake_case JSON keys to camelCase
 * properties that default to 0.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class CheckoutSplitFareModel(
    @SerializedName("total_amount") val totalAmount: Long = 0,
    @SerializedName("order_discount_amount") val orderDiscountAmount: Long = 0,
    @SerializedName("round_down_amount") val roundDownAmount: Long = 0,
    @SerializedName("package_fee") val packageFee: Long = 0,
)
