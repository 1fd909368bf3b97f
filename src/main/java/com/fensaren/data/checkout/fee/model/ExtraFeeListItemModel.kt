/*
 * A named extra fee that wraps an Element, with a paid amount that defaults to zero.
 */
package com.fensaren.data.checkout.fee.model

data class ExtraFeeListItemModel(
    var name: String,
    var element: Element,
    var paid_amount: Long = 0
)
