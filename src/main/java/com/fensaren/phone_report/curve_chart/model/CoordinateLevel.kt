/*
 * Holds an integer level and a float step as one immutable value.
 */
package com.fensaren.phone_report.curve_chart.model

data class CoordinateLevel(val level: Int, val step: Float)
