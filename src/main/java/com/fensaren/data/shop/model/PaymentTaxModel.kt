package com.fensaren.data.shop.model

/**
 * A tax of the shop's tax setting.
 */
data class PaymentTaxModel(
    val name: String? = null,
    val rate: String? = null
)
