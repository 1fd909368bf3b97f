/*
 * Holds two booleans, read from snake_case JSON keys, that both default to false.
 */
package com.fensaren.data.delivery.orderpin.model

import com.google.gson.annotations.SerializedName

data class FlagsModel(
    @SerializedName("is_booking_order")
    val isBookingOrder: Boolean = false,

    @SerializedName("is_driver_arrived")
    val isDriverArrived: Boolean = false,
)
