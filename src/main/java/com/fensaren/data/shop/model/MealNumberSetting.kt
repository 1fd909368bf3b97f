/*
 * Wraps one nullable reset mode string.
 */
package com.fensaren.data.shop.model

data class MealNumberSetting(
    val reset_mode: String?
)
