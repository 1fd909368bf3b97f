/*
 * One open and close time pair as strings, empty by default yet nullable.
 */
package com.fensaren.data.delivery.go_food.model

data class Slot(
    var close_time: String? = "",
    var open_time: String? = ""
)
