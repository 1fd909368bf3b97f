/*
 * Wraps a reassignable list of table items, null by default.
 */
package com.fensaren.data.table.model

data class EmptyTableListModel(
    var empty_table_list: List<TableListItemModel>? = null
)
