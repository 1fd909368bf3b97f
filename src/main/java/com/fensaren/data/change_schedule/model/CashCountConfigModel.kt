/*
 * Cash count configuration; both the enable flag and the denomination list may be null.
 */
package com.fensaren.data.change_schedule.model

data class CashCountConfigModel(
    val is_cash_count_enabled: Boolean?,
    val denominations: List<DenominationModel>?
)
