package com.fensaren.data.change_schedule.model

/**
 * A card transaction of a terminal; tips stays null until tips are added.
 */
data class UnSettledTransactionModel(
    val checkout_record_id: String? = null,
    val order_id: String? = null,
    val amount: Long? = null,
    val pay_channel: String? = null,
    val create_at: Long? = null,
    val device_id: String? = null,
    val tips: Long? = null,
    val is_settled: Boolean? = null,
    val transaction_type: String? = null,
    val pos_app: String? = null
)
