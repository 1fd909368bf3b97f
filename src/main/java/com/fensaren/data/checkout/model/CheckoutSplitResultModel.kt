/*
 * Result of a split checkout; each field defaults to empty, false or zero, and only reward_points
 * can change after construction.
 */
package com.fensaren.data.checkout.model

data class CheckoutSplitResultModel(
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),
    val is_order_closed: Boolean = false,
    val checkout_record_id: String = "",
    val backend_receive_amount: Long? = 0,
    var reward_points: Int = 0
)
