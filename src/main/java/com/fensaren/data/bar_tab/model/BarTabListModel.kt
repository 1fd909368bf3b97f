/*
 * Wraps a list of bar tab items that may be null.
 */
package com.fensaren.data.bar_tab.model

data class BarTabListModel(
    val items: List<BarTabListItemModel>?
)
