/*
 * Chooses the currency symbol to print: custom_symbol when is_print is true and the symbol is not
 * blank, otherwise an empty string.
 */
package com.fensaren.data.printer.model

import util.isTrue

@JvmName("getCurrencyByStatus")
fun CustomCurrencySymbolModel?.getCurrencyByStatus(): String =
    if (this?.is_print.isTrue() && this?.custom_symbol.isNullOrBlank().not()){
        this!!.custom_symbol!!
    } else ""

data class CustomCurrencySymbolModel(
    val is_print: Boolean? = false,
    val custom_symbol: String? = "",
)
