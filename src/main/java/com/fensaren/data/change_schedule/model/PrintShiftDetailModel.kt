package com.fensaren.data.change_schedule.model

/**
 * The print content of a shift; the printer code reads it as a key-value map.
 */
data class PrintShiftDetailModel(
    val print_content: Map<String, Any>? = null
)
