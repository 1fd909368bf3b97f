/*
 * Describes a checkout discount with its reason, rate and total, and lists its per-tax amounts in
 * tax_discounts.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DiscountInfoModel(
    val amount: Long = 0,
    val text: String = "",
    @SerializedName("other_reason") val otherReason: String = "",
    @SerializedName("discount_rate") val discountRate: String = "",
    @SerializedName("tax_discounts") val taxDiscounts: List<DiscountInfoTaxDiscountModel> = emptyList(),
    @SerializedName("total_discount") val totalDiscount: Long = 0,
)

/**
 * The name and amount of one tax_discounts entry.
 */
data class DiscountInfoTaxDiscountModel(val amount: Long, val name: String)
