package com.fensaren.data.change_schedule.model

/**
 * Wraps a nullable list of RecordsModel entries with an overall count and an unentered count.
 */
data class ShiftTipsListModel(
    val all_count: Int?,
    val items: List<RecordsModel?>?,
    val unentered_count: Int?
)
