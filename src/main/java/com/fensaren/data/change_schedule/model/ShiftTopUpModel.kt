package com.fensaren.data.change_schedule.model

/**
 * Gift card top-ups of a shift, by card type.
 */
data class ShiftTopUpModel(
    var name: String? = "",
    var amount: Long? = 0L,
    var quantity: Int? = 0
)
