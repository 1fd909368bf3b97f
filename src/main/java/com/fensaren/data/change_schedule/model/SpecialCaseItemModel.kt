package com.fensaren.data.change_schedule.model

/**
 * One discount, voucher or exemption of the operation summary.
 */
data class SpecialCaseItemModel(
    val name: String? = "",
    val amount: Long? = 0L,
    val count: Int? = 0
)
