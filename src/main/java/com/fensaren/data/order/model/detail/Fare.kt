package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AACheckoutDiscountInfo
import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.TaxesModel
import com.google.gson.annotations.SerializedName

/**
 * The fare of a parent or table order. version is "v2" for fee v2.
 */
data class Fare(
    val version: String? = null,
    val receivable_total: Long? = null,
    val unpaid_total: Long? = null,
    val round_down_total: Long? = null,
    val coupon_total: Long? = null,
    val is_sale_price_inclusive_tax: Boolean? = null,
    val service_fee: ServiceFeeModel? = null,
    val dishes_taxes: List<TaxesModel>? = null,
    val taxes: List<TaxesModel>? = null,
    val package_fee: Long? = null,
    @SerializedName("additional_cost_list")
    val additional_costs: List<AdditionalCostsList>? = null,
    val temporary_charge_list: List<AdditionalCostsList>? = null,
    val aa_checkout_discount_info: AACheckoutDiscountInfo? = null
)
