package com.fensaren.data.table.model

/**
 * Table counts by status for each table group; items may be null as well as empty.
 */
data class TableGroupStatusListModel(
    val total: Int?,
    val items: List<TableStatusModel>?
)
