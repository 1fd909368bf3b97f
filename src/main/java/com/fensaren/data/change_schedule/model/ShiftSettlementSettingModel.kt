package com.fensaren.data.change_schedule.model

/**
 * Holds an open flag and a maximum settlement period; both may be null.
 */
data class ShiftSettlementSettingModel(val is_open: Boolean?, val maximum_settlement_period: Int?)
