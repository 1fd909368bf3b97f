/*
 * Discount record with name, type, value and amounts; Gson maps snake_case JSON keys to camelCase
 * properties.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * Only the last four properties have defaults, and isFeeV2 defaults to true.
 */
data class SpecialDiscountModel(
    val name: String,
    val type: String,
    val value: String,
    val amount: Long,
    @SerializedName("tax_discount_amount") 	val taxDiscountAmount: Long,
    @SerializedName("total_amount") 	val totalAmount: Long,
    val amount_d: String = "",
    @SerializedName("amount_before_round")	val amountBeforeRound: Double = 0.0,
    @SerializedName("is_fee_v2")	val isFeeV2: Boolean = true,
    @SerializedName("amount_before_round_hp")	val amountBeforeRoundHP: String = "",
)
