/*
 * Tip data for an order item: the total tips and a ratio kept as text.
 */
package com.fensaren.data.order.model

data class OrderItemTipsModel(
    var total_tips: Long?,
    var ratio: String?
)
