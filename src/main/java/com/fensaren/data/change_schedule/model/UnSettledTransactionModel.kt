package com.fensaren.data.change_schedule.model

/**
 * A card transaction of a terminal; tips stays null until tips are added.
 */
data class UnSettledTransactionModel(
    val device_id: String? = null,
    val tips: Long? = null,
    val is_settled: Boolean? = null
)
