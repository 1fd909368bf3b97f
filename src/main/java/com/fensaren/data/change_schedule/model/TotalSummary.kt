/*
 * Holds six mutable, nullable Long totals for paid, refunded and sold amounts and dish quantities,
 * each starting at zero.
 */
package com.fensaren.data.change_schedule.model

data class TotalSummary(
    var pay_amount: Long? = 0L,
    var refund_amount: Long? = 0L,
    var refunded_dishes_amount: Long? = 0L,
    var refunded_dishes_quantity: Long? = 0L,
    var sold_dishes_amount: Long? = 0L,
    var sold_dishes_quantity: Long? = 0L
)
