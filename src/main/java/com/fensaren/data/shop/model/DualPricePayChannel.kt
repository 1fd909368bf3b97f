/*
 * Describes one DualPrice pay channel; every field, including the is_enum flag, is nullable.
 */
package com.fensaren.data.shop.model

data class DualPricePayChannel(
    val enum: String?,
    val id: String?,
    val is_enum: Boolean?,
    val name: String?,
    val price_type: String?
)
