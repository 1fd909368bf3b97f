package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.Coupon

/**
 * One payment of an order paid in parts; seat_number is set when it paid for a seat.
 */
data class PayRecord(
    val seat_number: String? = null,
    val coupon_list: List<Coupon>? = null
)
