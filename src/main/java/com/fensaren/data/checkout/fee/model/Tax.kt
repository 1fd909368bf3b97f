/*
 * Wraps one nullable tax rate, kept as a String, not a number.
 */
package com.fensaren.data.checkout.fee.model

data class Tax(
    var rate: String?
)
