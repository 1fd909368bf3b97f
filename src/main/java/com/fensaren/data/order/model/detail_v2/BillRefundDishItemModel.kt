/*
 * Describes one dish line picked for a bill refund, tied to its sub-order.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.checkout.model.ShareQuantity

/**
 * Only item_id may be null, and every field is a var that can change in place.
 */
data class BillRefundDishItemModel(
    var id: String,
    var sub_order_id: String,
    var quantity: ShareQuantity,
    var index: Int,
    var item_id: String?,
    var dish: DishesItem
)
