/*
 * Holds whether regular settlement is open and its maximum settlement period; both are nullable.
 */
package com.fensaren.data.shop.model

data class RegularSettlementSetting(
    val is_open: Boolean?,
    val maximum_settlement_period: Int?
)
