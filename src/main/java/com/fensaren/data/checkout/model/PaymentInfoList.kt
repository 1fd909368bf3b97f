/*
 * Mutable payment record of account, amount, channel and reference fields; all fields have
 * defaults, so it can be built with no arguments.
 */
package com.fensaren.data.checkout.model

data class PaymentInfoList(
    var account: String? = "",
    var amount: Long = 0,
    var pay_channel: String = "",
    var pay_sub_channel: String? = "",
    var external_channel: String? = "",
    var external_payment_id: String? = "",
    var pay_at: Long = 0,
    var payment_form: String? = "",
    var payment_no: String? = ""
)
