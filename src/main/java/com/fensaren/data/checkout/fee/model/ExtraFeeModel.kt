/*
 * Extra fee figures: a total, a tax and an amount without tax, each a Long defaulting to zero,
 * plus a name.
 */
package com.fensaren.data.checkout.fee.model

data class ExtraFeeModel(
    var total: Long = 0,
    var tax: Long = 0,
    var without_tax: Long = 0,
    var name: String = ""
)
