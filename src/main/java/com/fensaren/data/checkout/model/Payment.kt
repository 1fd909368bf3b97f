/*
 * Mutable holder pairing a payment method string with optional offline and online PaymentInfo
 * records.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.PaymentInfo

data class Payment(
    var payment_method: String = "",
    var offline_payment: PaymentInfo? = null,
    var online_payment: PaymentInfo? = null
)
