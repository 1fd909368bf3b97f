/*
 * Completed online order figures: net and product sales, order count, fees, coupon, payable tax,
 * and per-name dish tax and extra fee lists, all nullable.
 */
package com.fensaren.data.report.model

data class OnlineCompletedModel(
    val net_sales_amount: Long? = null,
    val order_quantity: Int? = null,
    val product_sales_amount: Long? = null,
    val dishes_taxes: List<NameAmountModel>? = null,
    val service_fee: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val extra_fee: List<NameAmountModel>? = null,
    val coupon_amount: Long? = null,
    val payable_tax_total: Long? = null
)
