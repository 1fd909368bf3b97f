package com.fensaren.data.order.model.detail_v2

/**
 * A dish of a sub-order, grouped under its seat.
 */
data class SeatDishListItemModel(
    val seat_number: String,
    val sub_order: SubOrderModel,
    val dish: DishesItem
)
