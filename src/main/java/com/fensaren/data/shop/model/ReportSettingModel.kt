/*
 * Mutable report settings; the modifiable flag defaults to false and the push setting defaults to
 * null.
 */
package com.fensaren.data.shop.model

data class ReportSettingModel(
    var cycle_time: String? = "",
    var cycle_time_modifiable: Boolean = false,
    var push_setting: ReportPushSettingModel? = null
)
