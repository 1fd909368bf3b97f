/*
 * One report entry: title, optional number, ratio, entry type and its display colour.
 */
package com.fensaren.phone_report.main_report.model

import androidx.compose.ui.graphics.Color

data class AmountOrderPercentReportInfoModel(
    val title: String,
    val value: Number? = null,
    val ratio: Double,
    val infoType: AmountOrderPercentReportInfoType,
    val color: Color,
)
