package com.fensaren.project_common.printer.util

/** Text typed into the Brother settings screens; unreadable text gives 0. */
object ValueParser {
    fun parseInt(text: String): Int = text.trim().toIntOrNull() ?: text.trim().toFloatOrNull()?.toInt() ?: 0
    fun parseFloat(text: String): Float = text.trim().toFloatOrNull() ?: 0f
}
