/*
 * Wraps a settlement list; both the list and each entry may be null.
 */
package com.fensaren.data.change_schedule.model

data class SettlementListModel(
    val items: List<SettleItem?>? = null
)
