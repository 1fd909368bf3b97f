/*
 * Pairs an Int total with a nullable list of TableStatusModel entries.
 */
package com.fensaren.data.table.model

data class TableStatusListModel(
   val total:Int,
   val items: List<TableStatusModel>?
)
