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

/**
 * The side of the payment the order is paid on: online_payment for "online", offline_payment
 * otherwise.
 */
val Payment.paymentInfo: OnAndOfflinePayment?
    get() = if (payment_method == "online") online_payment else offline_payment
