/*
 * Holds one entry's float ratio, its title and amount as text, and a Double present value.
 */
package com.fensaren.phone_report.doughnut_chart.model

data class DoughnutModel(
    val ratio: Float,
    val title: String,
    val amount: String,
    val present: Double
)
