package com.fensaren.data.order.model.detail_v2

/**
 * A sub-order (one round of dishes) of an order detail.
 */
data class SubOrderModel(
    val id: String? = null,
    val status: String? = null,
    val type: String? = null,
    val create_at: Long? = null,
    val dishes_item_info: SubOrderDishesItemInfo = SubOrderDishesItemInfo()
)

data class SubOrderDishesItemInfo(
    val items: List<DishesItem>? = null
)
