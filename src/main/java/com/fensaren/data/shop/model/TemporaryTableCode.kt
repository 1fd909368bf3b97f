/*
 * Pairs a String unit with an Int value; either may be null.
 */
package com.fensaren.data.shop.model

data class TemporaryTableCode(
    val valid_time_unit: String?,
    val valid_time_value: Int?
)
