/*
 * Name, amount and quantity of a refunded dish; mutable fields with defaults allow building it
 * empty and filling later.
 */
package com.fensaren.data.change_schedule.model

data class RefundedDishes(
    var name: String = "",
    var sales_amount: Long = 0,
    var sales_quantity: Long = 0,
)
