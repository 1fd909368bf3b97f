/*
 * Mutable checkout record whose zero and empty-string defaults allow construction with no
 * arguments.
 */
package com.fensaren.data.change_schedule.model

data class PaxCheckoutInfoModel(
    var amount: Long = 0,
    var last4: String = "",
    var meal_number: String? = "",
    var table_num: String? = "",
    var tips_amount: Long = 0,
    var total: Long = 0,
)
