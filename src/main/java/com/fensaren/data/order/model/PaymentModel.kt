/*
 * Holds one payment record, and every field is nullable, so any of them may be absent.
 */
package com.fensaren.data.order.model

data class PaymentModel(
    val platform: String?,
    val method: String?,
    val platform_trade_id: String?,
    val pay_status: String?,
    val external_channel: String?,
    val amount: Long?
)
