/*
 * Holds four integer counts of ongoing orders, one per order type.
 */
package com.fensaren.data.order.model

data class OngoingOrderCountModel(
    val delivery: Int,
    val dine_in: Int,
    val pick_up: Int,
    val take_away: Int,
)
