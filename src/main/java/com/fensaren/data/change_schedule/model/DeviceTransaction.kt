/*
 * Gson maps the snake_case JSON keys onto these camelCase fields, while isConnected has no
 * annotation, so its JSON key matches its name.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class DeviceTransaction(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName(value = "transaction_amount")
    val transactionAmount: Long? = 0L,
    val isConnected: Boolean? = false,
    @SerializedName(value = "transaction_count")
    val transactionCount: String
)
