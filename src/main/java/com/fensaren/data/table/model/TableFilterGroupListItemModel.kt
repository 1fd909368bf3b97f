package com.fensaren.data.table.model

/**
 * A table group used as a filter. canvas is filled in locally from the group's tables.
 */
data class TableFilterGroupListItemModel(
    var group_id: String = "",
    var name: String = "",
    var canvas: Canvas? = null
)
