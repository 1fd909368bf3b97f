/*
 * Immutable report settings that nest a push setting; all fields are nullable and have no
 * defaults.
 */
package com.fensaren.data.shop.model

data class ReportSetting(
    val cycle_time: String?,
    val cycle_time_modifiable: Boolean?,
    val push_setting: ReportPushSetting?
)
