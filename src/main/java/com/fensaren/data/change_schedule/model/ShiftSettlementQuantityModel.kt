/*
 * Holds shift totals as nullable Long counts, plus a nullable list of per-type order detail
 * entries.
 */
package com.fensaren.data.change_schedule.model

data class ShiftSettlementQuantityModel(
    val order_total: Long?,
    val shift_person_total: Long?,
    val shift_total: Long?,
    val sold_dishes_total: Long?,
    val order_details: List<ShiftSettlementQuantityOrderDetailModel?>?
)
