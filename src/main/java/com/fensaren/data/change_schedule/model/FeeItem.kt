/*
 * Holds a fee's amount, name and quantity, each of which may be null.
 */
package com.fensaren.data.change_schedule.model

data class FeeItem(
    val amount: Long?,
    val name: String?,
    val quantity: Int?
)
