/*
 * Coupon amount and id for Gson, which maps the coupon_id JSON key onto couponId.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class CouponModel(
    @SerializedName("amount")
    val amount: Long? = 0,
    @SerializedName("coupon_id")
    val couponId: String? = ""
)
