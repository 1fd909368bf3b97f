/*
 * Holds a shift's settlement totals as nullable longs, plus an in-store breakdown given as a list
 * of per-channel amounts.
 */
package com.fensaren.data.change_schedule.model

data class ShiftSettlementAmountModel(
    val discount_total: Long?,
    val in_store_total: Long?,
    val in_store_pay_in_total: Long?,
    val online_total: Long?,
    val refund_total: Long?,
    val reload_total: Long?,
    val revenue_total: Long?,
    val tax_total: Long?,
    val in_store_details: List<ShiftSettlementAmountInStoreModel>?
)
