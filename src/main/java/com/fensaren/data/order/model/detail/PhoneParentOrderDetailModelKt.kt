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
