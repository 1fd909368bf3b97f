/*
 * Holds one filter option: a display name, plus an optional value and an optional description.
 */
package com.fensaren.phone_table.table.model

class FilterBarItemModel(val name: String, val value: Any? = null, val description: String? = null)
