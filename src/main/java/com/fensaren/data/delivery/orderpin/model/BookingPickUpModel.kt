/*
 * Carries a pickup window's start and end times, mapped by Gson from snake_case JSON keys.
 */
package com.fensaren.data.delivery.orderpin.model

import com.google.gson.annotations.SerializedName

data class BookingPickUpModel(
    @SerializedName("end_at")
    val endAt: Long = 0,
    @SerializedName("start_at")
    val startAt: Long = 0
)
