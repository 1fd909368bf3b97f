/*
 * One page of orders: a total count and a nullable list of items.
 */
package com.fensaren.data.order.model

data class OrderModel(
    val total: Int,
    val items: List<OrderItemModel>?
)
