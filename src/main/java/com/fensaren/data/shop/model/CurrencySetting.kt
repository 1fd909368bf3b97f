/*
 * Holds a currency string, decimal places, both separators and an optional
 * amount_storage_accuracy_exponent.
 */
package com.fensaren.data.shop.model

data class CurrencySetting(
    val currency: String,
    val decimal_places: Int,
    val decimal_separator: String,
    val thousand_separator: String,
    val amount_storage_accuracy_exponent: Int?,
)
