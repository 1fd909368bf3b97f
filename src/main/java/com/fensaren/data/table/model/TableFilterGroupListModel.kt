package com.fensaren.data.table.model

/**
 * items may be null as well as empty.
 */
data class TableFilterGroupListModel(
    val items: List<TableFilterGroupListItemModel>?
)
