/*
 * Holds an order result; only is_online_order has no default, so every caller must pass it.
 */
package com.fensaren.data.order.model.confirm

data class OrderCreateResultModel(
    var order_id: String? = "",
    var failed_dishes_items: List<FailedDishesItems>? = emptyList(),
    var sub_order_id: String? = "",
    val is_online_order: Boolean?
)
