package com.fensaren.phone_order.main_order.model

/** What an order-list filter group narrows the list by. */
enum class FilterConditionType {
    OrderType,
    OrderStatus,
    OrderPayMethod,
    OrderSource,
    OrderDeliveryMethod,
}
