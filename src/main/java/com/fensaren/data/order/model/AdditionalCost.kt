/*
 * Mutable cost entry of amount, name and CallMethod, each defaulted so it builds with no
 * arguments.
 */
package com.fensaren.data.order.model

data class AdditionalCost(
    var amount: Long = 0,
    var name: String = "",
    var cal_method: CallMethod = CallMethod()
)
