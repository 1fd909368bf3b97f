/*
 * Carries a discount calculation outcome; type, amount and rate default to empty or zero when not
 * supplied.
 */
package com.fensaren.data.checkout.fee.model

data class CalcDiscountAmountResult(
    var amount: Long,
    var discount: Long,
    var taxDicountAmount: Long,
    val feeV2CalcOrderDiscountResultModel: FeeV2CalcOrderDiscountResultModel? = null,
    var discountType: String = "",
    var discountAmount: Long = 0,
    var discountRate: Double = 0.0
)
