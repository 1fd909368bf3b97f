/*
 * Holds a payment's platform, amounts, method and status; every field is nullable and only
 * tipsAmount can be reassigned.
 */
package com.fensaren.data.delivery.common.model

data class PaymentModel(
    val platform: String?,
    val platform_trade_id: String?,
    val amount: Long?,
    var tipsAmount: Long?,
    val external_channel: String?,
    val method: String?,
    val oms_payment_id: String?,
    val pay_status: String?,
    val transaction_fee: Int?
)
