/*
 * Holds an optional start and end time, both as nullable strings.
 */
package com.fensaren.data.shop.model

data class TimeSettingModel (
    val start_time: String?,
    val end_time: String?
)
