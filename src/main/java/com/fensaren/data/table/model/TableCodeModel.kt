package com.fensaren.data.table.model

/**
 * The code bound to a table, or the table a scanned code belongs to.
 */
data class TableCodeModel(
    val code: String?,
    val table_id: String?,
    val table_num: String?,
    val type: String?,
    val status: String?
)
