/*
 * Wraps an optional diner count that defaults to null when omitted.
 */
package com.fensaren.data.order.model.detail_v2

data class QuantityModel (
    val number_of_diners:Int?=null
)
