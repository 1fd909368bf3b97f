/*
 * Describes one payment of a split checkout; pointsRedeemed reads points_redeemed and defaults to
 * 0.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class CheckoutSplitPaymentInfoModel(
    val amount: Long?,
    val enum: String?,
    val name: String?,
    val method_enum: String?,
    @SerializedName("points_redeemed") val pointsRedeemed: Long = 0,
)
