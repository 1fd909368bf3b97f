/*
 * Null-safe extension properties classify a phone table order; each returns false on a null
 * receiver. A fare version of "v2" marks V2 fees, any non-blank dish seat number in old or new
 * sub-orders marks a seat order, and "split_by_aa" or "split_by_seats" checkout marks split
 * checkout.
 */
package com.fensaren.data.table.model

import com.fensaren.data.order.model.detail.paymentInfo

import util.isTrue

/**
 * 判断订单费用是否为V2
 */
val PhoneTableDetailModel?.isFeeV2: Boolean
    get() {
        return this?.fare?.version == "v2"
    }

/**
 * 是否是座位订单
 */
val PhoneTableDetailModel?.isSeatOrder: Boolean
    get() {
        val isHisSeatOrder = this?.his_sub_orders?.any { order -> order.dishes_item_info?.items?.any { !it.seat_number.isNullOrBlank() } == true }.isTrue()
        val isNewSeatOrder = this?.new_sub_orders?.any { order -> order.dishes_item_info?.items?.any { !it.seat_number.isNullOrBlank() } == true }.isTrue()
        // Seat numbers alone are not enough: only "in-store" orders count.
        return (isHisSeatOrder || isNewSeatOrder) && this?.type == "in-store"
    }

/**
 * 是否是座位账单-分组结账
 */
val PhoneTableDetailModel?.isSeatSplitCheckout: Boolean
    get() {
        if (this == null) return false
        return this.payment?.paymentInfo?.checkout_method == "split_by_aa" || this.payment?.paymentInfo?.checkout_method == "split_by_seats"
    }
