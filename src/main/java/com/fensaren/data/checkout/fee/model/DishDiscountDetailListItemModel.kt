/*
 * One discount entry with an id, an amount, a tax-free flag and an optional name.
 */
package com.fensaren.data.checkout.fee.model

/**
 * A plain class, not a data class, so equality is by reference.
 */
class DishDiscountDetailListItemModel(
    val id: String,
    val amount: Long,
    val isTaxFree: Boolean,
    val specialDiscountName: String? = null
)
