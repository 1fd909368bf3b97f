/*
 * Pairs a condition name with an on/off flag, and either may be null.
 */
package com.fensaren.data.shop.model

data class LabelAutoPrintCondition(
    val name: String?,
    val is_open: Boolean?
)
