/*
 * Holds an optional display flag and display duration, both nullable.
 */
package com.fensaren.data.shop.model

data class CdsTipsOption(
    val display_duration: Int?,
    val is_display: Boolean?,
)
