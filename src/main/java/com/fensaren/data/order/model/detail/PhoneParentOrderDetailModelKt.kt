package com.fensaren.data.order.model.detail

import com.fensaren.data.order.model.ext.getPayment

/** An in-store order whose dishes carry seat numbers. */
val PhoneParentOrderDetailModel?.isSeatOrder: Boolean
    get() = this?.type == "in-store" &&
        sub_order_list.orEmpty().any { sub -> sub.dishes_item_info?.items.orEmpty().any { !it.seat_number.isNullOrBlank() } }

val PhoneParentOrderDetailModel?.isSeatSplitCheckoutByAA: Boolean
    get() = getPayment()?.checkout_method == "split_by_aa"

val PhoneParentOrderDetailModel?.isSeatSplitCheckoutBySeat: Boolean
    get() = getPayment()?.checkout_method == "split_by_seats"

/** Dishes by seat_number; dishes without a seat are under "". */
fun groupBySeatNumberMap(dishes: List<DishItem>): Map<String, List<DishItem>> = dishes.groupBy { it.seat_number.orEmpty() }

/** The seat groups in order: the dishes without a seat first, then the seats by number. */
fun groupBySeatNumber(dishes: List<DishItem>): List<Pair<String, List<DishItem>>> =
    groupBySeatNumberMap(dishes).toList().sortedBy { it.first.toIntOrNull() ?: -1 }
