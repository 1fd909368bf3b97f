/*
 * Pairs a table_status string with its count; neither field accepts null.
 */
package com.fensaren.data.table.model

data class TableStatusModel(
    val count:Int,
    val table_status:String
)
