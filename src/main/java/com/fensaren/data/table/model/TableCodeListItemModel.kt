package com.fensaren.data.table.model

/**
 * One code of a table. Only code is read; the type tells a fixed code from a temporary one.
 */
data class TableCodeListItemModel(
    var code: String? = "",
    var type: String? = "",
    var status: String? = ""
)
