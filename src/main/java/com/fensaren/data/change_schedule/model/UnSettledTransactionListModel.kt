package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The transactions, and the totals per terminal in deviceItems.
 */
data class UnSettledTransactionListModel(
    val total: Int? = 0,
    val items: List<UnSettledTransactionModel>? = null,
    @SerializedName("device_items")
    val deviceItems: List<DeviceTransaction>? = null,
    val paying_order_count: Int? = 0
)
