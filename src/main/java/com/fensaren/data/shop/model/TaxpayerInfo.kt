/*
 * Holds four nullable String fields; none is checked or parsed here.
 */
package com.fensaren.data.shop.model

data class TaxpayerInfo(
    val address: String?,
    val name: String?,
    val store_number: String?,
    val tin: String?
)
