/*
 * Holds one tax entry; rate is a String, so any arithmetic must parse it first.
 */
package com.fensaren.data.shop.model

data class Tax(
    val id: String?,
    val is_default: Boolean?,
    val name: String?,
    val rate: String?
)
