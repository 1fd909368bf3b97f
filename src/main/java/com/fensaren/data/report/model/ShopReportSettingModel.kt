/*
 * A report cycle time and whether it may be changed, both nullable.
 */
package com.fensaren.data.report.model

data class ShopReportSettingModel(val cycle_time: String? = null, val cycle_time_modifiable: Boolean? = null)
