/*
 * Holds one table cell's width, text and optional click callback, null by default.
 */
package com.fensaren.phone_report.store_order_report.model

data class TableCell(
    val width: Int, val content: String,
    val onClick: (() -> Unit)? = null
)
