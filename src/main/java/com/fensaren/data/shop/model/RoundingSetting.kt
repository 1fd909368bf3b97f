/*
 * Mutable rounding settings; only mode is nullable, and every field defaults to an empty string.
 */
package com.fensaren.data.shop.model

data class RoundingSetting(
    var mode: String? = "",
    var rule: String = "",
    var unit: String = ""
)
