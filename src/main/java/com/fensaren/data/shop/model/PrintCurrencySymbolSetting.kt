/*
 * Holds a custom currency symbol and whether to print it, both nullable.
 */
package com.fensaren.data.shop.model

data class PrintCurrencySymbolSetting(
    val custom_symbol: String?,
    val is_print: Boolean?
)
