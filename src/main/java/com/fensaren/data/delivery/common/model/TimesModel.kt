/*
 * Maps an order's stage timestamps from snake_case JSON keys through Gson's @SerializedName. Only
 * orderAt is non-nullable, and every other stage time may be absent, so callers must null-check it
 * before use.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class TimesModel(
    @SerializedName("cancelled_at")
    val cancelledAt: Long?,
    @SerializedName("delivered_at")
    val deliveredAt: Long?,
    @SerializedName("order_at")
    val orderAt: Long,
    @SerializedName("ready_at")
    val readyAt: Long?,
    @SerializedName("paid_at")
    val paidAt: Long?,
    @SerializedName("pick_up_at")
    val pickUpAt: Long?,
    @SerializedName("reminder_due_date")
    val reminderDueDate: Long?,
    @SerializedName("self_delivery_at")
    val selfDeliveryAt: Long?,
    @SerializedName("estimated_driver_arrival_at")
    val estimatedDriverArrivalAt: Long?
)
