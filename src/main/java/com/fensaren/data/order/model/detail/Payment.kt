package com.fensaren.data.order.model.detail

/**
 * How an order is paid: payment_method picks online_payment or offline_payment.
 */
data class Payment(
    val payment_method: String? = null,
    val is_settled: Boolean? = null,
    val offline_payment: OnAndOfflinePayment? = null,
    val online_payment: OnAndOfflinePayment? = null
)
