/*
 * Holds status, next open and next close values as nullable strings that default to empty.
 */
package com.fensaren.data.delivery.go_food.model

data class OpenStatus(
    var next_close: String? = "",
    var next_open: String? = "",
    var status: String? = "",
)
