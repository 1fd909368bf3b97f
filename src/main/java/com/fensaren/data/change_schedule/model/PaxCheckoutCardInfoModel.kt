/*
 * Mutable holder of an amount and a name, each with a default value.
 */
package com.fensaren.data.change_schedule.model

data class PaxCheckoutCardInfoModel(
    var amount: Long = 0,
    var name: String = ""
)
