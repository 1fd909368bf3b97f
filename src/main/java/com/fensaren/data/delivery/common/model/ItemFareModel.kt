/*
 * Holds one item's currency, total and price, which Gson reads from snake_case JSON keys.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class ItemFareModel(
    @SerializedName("currency")
    val currency: String,

    @SerializedName("item_total")
    val itemTotal: Long,

    @SerializedName("price")
    val price: Long
)
