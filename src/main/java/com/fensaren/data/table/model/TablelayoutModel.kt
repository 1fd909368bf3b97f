/*
 * Wraps a nullable list of layout sections, so readers must handle null.
 */
package com.fensaren.data.table.model

data class TablelayoutModel(
 val sections: List<TableLayoutSectionModel>?
)
