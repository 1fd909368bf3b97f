/*
 * Gson SerializedName maps snake_case JSON keys to camelCase properties; currency already matches
 * its key, so it needs no annotation.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class CashCounting(
    @SerializedName("cash_denomination_list")
    val cashDenominationList: ArrayList<Int>?,
    val currency: String?,
    @SerializedName("is_open")
    val isOpen: Boolean?
)
