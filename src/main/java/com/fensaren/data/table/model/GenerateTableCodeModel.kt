package com.fensaren.data.table.model

/**
 * Pairs a total with a nullable list of per-table code entries.
 */
data class GenerateTableCodeModel(
    val total: Int,
    val items: List<GenerateTableCodeListItemModel>?
)
