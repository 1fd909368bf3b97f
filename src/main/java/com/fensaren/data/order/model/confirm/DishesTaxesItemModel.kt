/*
 * Immutable tax line holding a name, rate text, discount flag and two Long amounts, each of which
 * may be null.
 */
package com.fensaren.data.order.model.confirm

data class DishesTaxesItemModel(
    val name: String?,
    val rate: String?,
    val is_discounted: Boolean?,
    val exempt_amount: Long?,
    val payable_amount: Long?
)
