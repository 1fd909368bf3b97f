/*
 * Per-table entry with code_num and a list of table codes; unset fields default to 0, an empty
 * string or null.
 */
package com.fensaren.data.table.model

data class GenerateTableCodeListItemModel(
    var code_num: Int? = 0,
    var table_id: String? = "",
    var table_num: String? = "",
    var table_code_list:  List<TableCodeListItemModel>? = null
)
