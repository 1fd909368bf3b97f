/*
 * Immutable payable entry holding an amount, a paid flag, an optional seat, an index and a
 * checkout id.
 */
package com.fensaren.phone_checkout.checkout.model

data class SplitOrderPayableListItemModel(
    val amount: Long,
    val isPaid: Boolean,
    val seatNumber: String? = null,
    val index: Int = 0,
    val checkoutId: String? = null,
)
