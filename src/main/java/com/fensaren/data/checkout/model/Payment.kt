package com.fensaren.data.checkout.model

/**
 * Every field has a default, so Payment() builds with no arguments; either payment may be null.
 */
data class Payment(
    var payment_method: String = "",
    var offline_payment: PaymentInfo? = null,
    var online_payment: PaymentInfo? = null
)
