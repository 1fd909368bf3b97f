/*
 * Holds a print-all flag, true by default, plus category and SPU value lists, empty by default.
 */
package com.fensaren.export_db.entity

data class PrintProductScope(
    var is_print_all: Boolean = true ,
    var category_scope_values: List<String> = emptyList(),
    var spu_scope_values: List<String> = emptyList(),
)
