/*
 * Groups two control offsets and one point offset into one immutable curve value.
 */
package com.fensaren.phone_report.curve_chart.model

import androidx.compose.ui.geometry.Offset

data class CubicPoint(
    val ctrl1: Offset,
    val ctrl2: Offset,
    val point: Offset
)
