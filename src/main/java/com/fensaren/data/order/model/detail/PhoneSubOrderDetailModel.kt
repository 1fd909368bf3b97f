package com.fensaren.data.order.model.detail

/**
 * A sub-order of a table or parent order. status is "UNCONFIRMED", "CONFIRMED", "UNPAID" and the
 * like; origin tells whether the customer ("e-menu") or a waiter ("merchant") placed it.
 */
data class PhoneSubOrderDetailModel(
    val id: String? = null,
    val parent_order_id: String? = null,
    val table_num: String? = null,
    val remark: String? = null,
    val fare: Fare? = null,
    val type: String? = null,
    val status: String? = null,
    val origin: String? = null,
    val order_by: String? = null,
    val create_at: Long? = null,
    val pick_up_code: String? = null,
    val dishes_item_info: PhoneSubOrderDishesInfoModel? = null
)

/** A round whose dishes carry seat numbers. */
fun PhoneSubOrderDetailModel.isSeatOrder(): Boolean = dishes_item_info?.items.orEmpty().any { !it.seat_number.isNullOrBlank() }

/**
 * The dish lines of a sub-order.
 */
data class PhoneSubOrderDishesInfoModel(
    val items: List<DishItem>? = null
)
