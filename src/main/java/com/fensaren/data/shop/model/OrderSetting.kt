/*
 * Carries nullable order options: a phone-collection string and two flags for seat-based ordering
 * and guest count.
 */
package com.fensaren.data.shop.model

data class OrderSetting(
    val collect_phone_number: String?,
    val order_by_seat: Boolean?,
    val requires_guest_count: Boolean?
)
