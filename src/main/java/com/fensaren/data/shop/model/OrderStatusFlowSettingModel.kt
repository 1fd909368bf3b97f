/*
 * Holds a nullable Int for each order type, each defaulting to 0, and Gson reads dineIn from the
 * dine_in key.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class OrderStatusFlowSettingModel(
    var delivery: Int? = 0,
    @SerializedName("dine_in")
    var dineIn: Int? = 0,
    var pickup: Int? = 0,
    var takeaway: Int? = 0
)
