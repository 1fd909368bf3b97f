/*
 * Pairs an Int total with a nullable item list; nothing ties total to the list size.
 */
package com.fensaren.data.table.model

data class TableListModel(
    val total:Int,
    val items:List<TableListItemModel>?,
)
