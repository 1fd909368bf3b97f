/*
 * Pairs a nullable Int day with a nullable String time; no range checks apply.
 */
package com.fensaren.data.shop.model

data class TimeConfiguration(
    val day_of_the_month: Int?,
    val time_of_the_day: String?
)
