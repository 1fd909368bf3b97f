/*
 * Rounding settings where rule and unit are required and read-only, while mode stays mutable.
 */
package com.fensaren.data.shop.model

data class RoundingSettingModel(
    var mode: String? = "",
    val rule: String,
    val unit: String
)
