/*
 * Holds a float start angle and a float sweep angle for one arc.
 */
package com.fensaren.phone_report.doughnut_chart.model

data class ArcAngle(
    val startAngle: Float,
    val sweepAngle: Float
)
