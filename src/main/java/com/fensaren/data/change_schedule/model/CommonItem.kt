/*
 * Pairs a name with an amount and a count, all nullable.
 */
package com.fensaren.data.change_schedule.model

data class CommonItem(
    val amount: Long?,
    val name: String?,
    val count: Int?
)
