/*
 * Rule and unit must be given as non-null strings, while mode alone is mutable, nullable and
 * defaults to empty.
 */
package com.fensaren.data.shop.model

data class MRoundingSetting(
    var mode: String? = "",
    val rule: String,
    val unit: String
)
