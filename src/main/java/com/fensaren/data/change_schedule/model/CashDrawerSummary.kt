/*
 * Holds the cash totals and counts for a drawer, mapped from snake_case JSON keys to camelCase
 * properties through the Gson annotations.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The two counts have no default, so Kotlin callers must pass them; the nullable top-up total and
 * hide flag default to zero and false.
 */
data class CashDrawerSummary(
    @SerializedName("checkout_cash_count")
    val checkoutCashCount: Int?,
    @SerializedName("refund_amount_count")
    val refundAmountCount: Int?,
    @SerializedName("actual_end_cash")
    val actualEndCash: Long = 0,
    @SerializedName("expected_cash")
    val expectedCash: Long = 0,
    @SerializedName("order_income")
    val orderIncome: Long = 0,
    @SerializedName("over_cash")
    val overCash: Long = 0,
    @SerializedName("pay_in")
    val payIn: Long = 0,
    @SerializedName("pay_out")
    val payOut: Long = 0,
    @SerializedName("refund_amount")
    val refundAmount: Long = 0,
    @SerializedName("short_cash")
    val shortCash: Long = 0,
    @SerializedName("start_cash")
    val startCash: Long = 0,
    @SerializedName("top_up_cash")
    val topUpCash: Long? = 0,
    @SerializedName("is_hide_expected_cash")
    val isHideExpectedCash: Boolean? = false,
)
