/*
 * Flat completed online figures: order amount and count, pre-tax products, coupon, fees, tax, cash
 * voucher.
 */
package com.fensaren.data.report.model

data class OnlineCompletedV2Model(
    val order_amount: Long? = null,
    val order_quantity: Int? = null,
    val product_total_pre_tax: Long? = null,
    val coupon: Long? = null,
    val service_fee: Long? = null,
    val extra_fee: Long? = null,
    val delivery_fee: Long? = null,
    val package_fee: Long? = null,
    val tax: Long? = null,
    val cash_voucher: Long? = null
)
