/*
 * Maps tip payment-method keys to display names, reading localized text through StringUtils.
 */
@file:JvmName("OrderDetailTipsModelKt")

package com.fensaren.data.order.model.detail_v2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * These keys are shared by both mappers.
 */
const val tips_payment_method_cash = "cash"
const val tips_payment_method_non_cash = "non_cash"

// 第三方支付key
const val tips_payment_method_third_party_payment = "third_party_payment"

/**
 * Null or unknown keys return null, and "pax_store" and "payments_hub" both give the same PAX
 * channel name.
 */
fun getTipsPaymentMethodName(paymentMethod: String?): String? {
    return when (paymentMethod) {
        "pax_store" ->StringUtils.getString(R.string.pay_channel_name_pax)

        "ezetap" -> "Ezetap"
        "rm" -> "RM"
        "ecr" ->  "ECR"
        "ghl" ->  "GHL"
        "payments_hub" ->  StringUtils.getString(R.string.pay_channel_name_pax)

        tips_payment_method_cash ->  StringUtils.getString(R.string.tips_cash_tips)
        tips_payment_method_non_cash ->  StringUtils.getString(R.string.tips_other)
        else -> null
    }
}

fun getTipsPaymentMethodNameV2(paymentMethod: String?): String {
    // Every other key, including null and the third-party key, gets the non-cash label, so this
    // never returns null.
    return if (paymentMethod == tips_payment_method_cash) {
        StringUtils.getString(R.string.tips_cash_tips)
    } else {
        StringUtils.getString(R.string.tips_non_cash_tips)
    }
}
