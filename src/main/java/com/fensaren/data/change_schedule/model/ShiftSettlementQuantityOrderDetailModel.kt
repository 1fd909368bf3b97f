/*
 * Pairs a type string with its count; either may be null.
 */
package com.fensaren.data.change_schedule.model

data class ShiftSettlementQuantityOrderDetailModel(
    val count: Long?,
    val type: String?
)
