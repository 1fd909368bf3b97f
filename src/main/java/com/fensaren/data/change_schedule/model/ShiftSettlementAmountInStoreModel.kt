/*
 * One in-store amount for a channel, where only the payment form and sub-channel may be null.
 */
package com.fensaren.data.change_schedule.model

data class ShiftSettlementAmountInStoreModel(
    val amount: Long,
    val channel: String,
    val payment_form: String?,
    val sub_channel: String?
)
