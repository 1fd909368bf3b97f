/*
 * Mutable settings that default to disabled, time 00:00, and no recorded setting or settlement
 * dates.
 */
package com.fensaren.data.change_schedule.model

import java.util.Date

data class AutoBatchSettlementSettingModel(
    var enable: Boolean = false,
    var time: String = "00:00",
    var settingTime: Date? = null,
    var lastAutoSettlementTime: Date? = null
)
