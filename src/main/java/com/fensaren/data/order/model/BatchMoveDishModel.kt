/*
 * Immutable entry that pairs a dish item id and a quantity with a sub order id, all required.
 */
package com.fensaren.data.order.model

data class BatchMoveDishModel(
    val dishes_item_id: String,
    val quantity: Int,
    val sub_order_id: String
)
