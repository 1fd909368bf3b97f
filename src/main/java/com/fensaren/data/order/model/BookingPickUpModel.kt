/*
 * Pick-up window of two required Long values, with no check that start_at precedes end_at.
 */
package com.fensaren.data.order.model

data class BookingPickUpModel(
    val end_at: Long,
    val start_at: Long
)
