/*
 * One display row pairing a localized title with a preformatted amount string.
 */
package com.fensaren.data.checkout.model

data class BillCheckoutResultShowModel(
    val title: String,
    val amount: String
)
