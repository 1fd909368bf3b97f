/*
 * Holds three nullable Booleans, so each flag may be true, false, or absent.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemFlags(
    val is_booking_order: Boolean?,
    val is_cancelled: Boolean?,
    val is_pick_up_now: Boolean?
)
