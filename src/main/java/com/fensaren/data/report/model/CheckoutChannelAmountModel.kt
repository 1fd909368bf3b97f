/*
 * An amount for one payment channel, with its sub channel and payment form.
 */
package com.fensaren.data.report.model

data class CheckoutChannelAmountModel(
    val name: String? = null,
    val sub_channel: String? = null,
    val payment_form: String? = null,
    val amount: Long? = null
)
