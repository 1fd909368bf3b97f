/*
 * Maps a Gson-parsed JSON object of transaction counts and amounts, with each SerializedName tying
 * a snake_case key to its property.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these zero defaults; only the two top-up amounts can hold a JSON
 * null.
 */
data class Transaction(
    @SerializedName("average_income")
    val averageIncome: Long = 0,
    @SerializedName("checkout_times")
    val checkout_Times: Int = 0,
    @SerializedName("refund_dishes_number")
    val refundDishesNumber: Int = 0,
    @SerializedName("refund_times")
    val refundTimes: Int = 0,
    @SerializedName("sold_dishes_number")
    val soldDishesNumber: Int = 0,
    @SerializedName("sold_category_number")
    val soldCategoryNumber: Int = 0,
    @SerializedName("top_up_amount")
    val topUpAmount: Long? = 0,
    @SerializedName("top_up_cash_amount")
    val topUpCashAmount: Long? = 0
)
