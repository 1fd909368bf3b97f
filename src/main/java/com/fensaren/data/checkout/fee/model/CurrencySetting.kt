/*
 * Mutable currency format setting: the number of decimal places, default zero, and a separator
 * character, default comma.
 */
package com.fensaren.data.checkout.fee.model

data class CurrencySetting(
    var decimalPlaces: Int = 0,
    var decimal_separator: Char = ','
)
