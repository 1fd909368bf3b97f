/*
 * Order list types, each carrying the lowercase string it stands for.
 */
package com.fensaren.data.delivery.go_food.model

enum class OrderType(val value: String) {
    AWAITING_ACCEPTANCE("awaiting_acceptance"),
    ONGOING("ongoing"),
    UNFULFILLED("unfulfilled"),
    COMPLETED("completed")
}
