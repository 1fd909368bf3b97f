package com.fensaren.data.shop.model

/**
 * The currency display setting of the payment configuration; it defaults to empty values until
 * the response fills it.
 */
data class CurrencySettingModel(
    val currency: String = "",
    val decimal_places: Int = 0,
    val decimal_separator: String = "",
    val thousand_separator: String = "",
    val amount_storage_accuracy_exponent: Int? = null
)
