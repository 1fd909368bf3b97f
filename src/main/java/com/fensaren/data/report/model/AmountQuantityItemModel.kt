/*
 * A named row with quantity, amount and optional nested child rows.
 */
package com.fensaren.data.report.model

data class AmountQuantityItemModel(
    val name: String? = null,
    val quantity: Long = 0,
    val amount: Long? = null,
    val sub_list: List<AmountQuantityItemModel>? = null
)
