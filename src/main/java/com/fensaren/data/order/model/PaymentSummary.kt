/*
 * Carries an order's payment totals as Long amounts, along with lists of payment infos and
 * additional costs, in a shape that Gson can fill from JSON.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.PaymentInfoList

/**
 * Four fields carry SerializedName, so Gson reads their snake_case keys into camelCase properties;
 * the other fields use their property names as JSON keys.
 */
data class PaymentSummary(
    var is_split_checkout: Boolean = false,
    var items_sub_amount: Long = 0,
    var additional_costs_amount: Long = 0,
    var discount_amount: Long = 0,
    var pay_amount: Long = 0,
    var payment_infos: List<PaymentInfoList>? = null,
    @SerializedName("payable_amount")
    var payableAmount: Long = 0,
    @SerializedName("unpaid_amount")
    var unpaidAmount: Long = 0,
    @SerializedName("additional_costs")
    var additionalCosts: List<AdditionalCostsList>? = null,
    @SerializedName("unpaid_additional_costs")
    var unpaidAdditionalCosts: List<AdditionalCost>? = null,
    var temporary_charge_total: Long? = 0,
    var round_down_total: Long? = 0
)
