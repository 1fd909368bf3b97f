/*
 * Keeps a mutable list of remind strings, empty by default.
 */
package com.fensaren.data.bar_tab.model

data class BarTabRemindCacheModel(
    val remindList: MutableList<String>? = mutableListOf()
)
