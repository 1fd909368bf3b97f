/*
 * Mutable holder for a discount, a tax discount and a total, each a Long that starts at zero.
 */
package com.fensaren.data.checkout.fee.model

data class CalcSpecialAmountModel(
    var discount: Long = 0,
    var taxDicount:Long=0,
    var total: Long = 0
)
