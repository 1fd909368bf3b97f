/*
 * Holds count and amount pairs for cancelled orders and dishes, discounts, coupons, round downs,
 * open prices, refunds and temporary charges, plus a special discount list. Quantities default to
 * 0 except coupon_quantity, which defaults to null like every amount.
 */
package com.fensaren.data.report.model

data class SpecialCaseReportModel(
    val cancelled_order_quantity: Long = 0,
    val cancelled_order_amount: Long? = null,
    val cancelled_dishes_quantity: Long = 0,
    val cancelled_dishes_amount: Long? = null,
    val special_discount_list: List<NameAmountModel>? = null,
    val discount_quantity: Long = 0,
    val discount_amount: Long? = null,
    val coupon_quantity: Long? = null,
    val coupon_amount: Long? = null,
    val round_down_quantity: Long = 0,
    val round_down_amount: Long? = null,
    val open_price_quantity: Long = 0,
    val open_price_amount: Long? = null,
    val refunded_quantity: Long = 0,
    val refunded_amount: Long? = null,
    val temporary_charge_quantity: Long = 0,
    val temporary_charge_amount: Long? = null
)
