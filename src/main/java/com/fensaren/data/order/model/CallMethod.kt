/*
 * Three mutable String settings, each empty by default, used as AdditionalCost's cal_method.
 */
package com.fensaren.data.order.model

data class CallMethod(
    var taken_type: String = "",
    var value: String = "",
    var round_unit: String = ""
)
