/*
 * Holds two nullable strings, a number and a tax type, with data-class equality and copy.
 */
package com.fensaren.data.shop.model

data class InvoicingInfoConfigurationTRN(
    val number: String?,
    val tax_type: String?,
)
