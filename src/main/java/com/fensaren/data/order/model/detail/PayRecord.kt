package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.Coupon
import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.TaxesModel

/**
 * One payment of an order paid in parts; seat_number is set when it paid for a seat.
 */
data class PayRecord(
    val seat_number: String? = null,
    val coupon_list: List<Coupon>? = null,
    val checkout_record_id: String? = null,
    val payable_amount: Long? = null,
    val discount_total: Long? = null,
    val round_down_amount: Long? = null,
    val dishes_total_excl_tax: Long = 0,
    val paid_package_fee: Long? = null,
    val paid_service_fee: ServiceFeeModel? = null,
    val paid_taxes: List<TaxesModel>? = null,
    val paid_dishes_taxes: List<TaxesModel>? = null,
    val additional_costs: List<AdditionalCostsList>? = null,
    val temporary_charge_list: List<AdditionalChargeModel>? = null
)
