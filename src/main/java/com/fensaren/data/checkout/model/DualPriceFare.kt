/*
 * Holds a fare breakdown read by Gson; every field is nullable and defaults to null.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DualPriceFare(
    val type: String? = null,
    @SerializedName("unpaid_total")
    val unpaidTotal: Long? = null,
    val package_fee: Long? = null,
    val additional_costs: List<AdditionalCostsList>? = null,
)
