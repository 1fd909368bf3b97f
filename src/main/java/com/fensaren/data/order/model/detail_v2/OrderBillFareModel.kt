/*
 * Carries an order's bill breakdown as an immutable data class: amount fields, extra and temporary
 * charge lists, tax, exemption and commission lists, and service fee and gratuity details, with
 * only the equality, copy and toString behaviour Kotlin generates.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.AdditionalCost
import com.fensaren.data.order.model.CommissionFeeModel

/**
 * Only additional_cost_list is non-null; every other field may be null, so callers must handle a
 * missing amount or list.
 */
data class OrderBillFareModel(
    val additional_cost_list: List<AdditionalCost>,
    val temporary_charge_list: List<AdditionalCost>?,
    val cash_voucher: Long?,
    val cash_discount_total: Long?,
    val coupon_total: Long?,
    val discount_total: Long?,
    val dishes_total_excl_tax: Long?,
    val dishes_total_pre_tax: Long?,
    val online_tips: Long?,
    val order_amount: Long?,
    val package_fee: Long?,
    val rounding: Long?,
    val service_fee: ServiceFeeModel?,
    val gratuity: ServiceFeeModel?,
    val tax_list: List<TaxesModel>?,
    val tax_exempt_list: List<FeeExemptModel>?,
    val total: Long?,
    val commission_fee_list: List<CommissionFeeModel>?
)
