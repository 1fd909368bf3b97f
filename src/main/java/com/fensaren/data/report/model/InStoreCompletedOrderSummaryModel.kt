/*
 * Holds one summary of completed in-store orders: product and extra sales, discounts, coupons,
 * fees, per-name dish tax and additional cost lists, tips, round down, and paid, refunded and tax
 * totals with counts. Amounts are Long and the two quantities are Int, and every field defaults to
 * null, so a missing value stays null rather than zero.
 */
package com.fensaren.data.report.model

data class InStoreCompletedOrderSummaryModel(
    val product_sales_amount: Long? = null,
    val extra_needing_sales_amount: Long? = null,
    val special_discount_list: List<NameAmountModel>? = null,
    val discount_amount: Long? = null,
    val dishes_taxes: List<NameAmountModel>? = null,
    val service_fee: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val additional_costs_list: List<NameAmountModel>? = null,
    val temporary_charge_amount: Long? = null,
    val coupon_amount: Long? = null,
    val online_tips_amount: Long? = null,
    val round_down_amount: Long? = null,
    val paid_amount: Long? = null,
    val refunded_amount: Long? = null,
    val payable_tax_total: Long? = null,
    val net_sales_amount: Long? = null,
    val paid_quantity: Int? = null,
    val refunded_quantity: Int? = null
)
