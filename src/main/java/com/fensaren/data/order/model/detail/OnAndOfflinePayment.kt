package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.TaxesModel

/**
 * The online or the offline side of an order's payment: what is payable and paid so far, what is
 * still unpaid, and the payments made. checkout_method is "split_by_seats" and the like.
 */
data class OnAndOfflinePayment(
    val checkout_method: String? = null,
    val is_settled: Boolean? = null,
    val payable_amount: Long? = null,
    val coupon_total: Long? = null,
    val round_down_amount: Long? = null,
    val unpaid_package_fee: Long? = null,
    val paid_service_fee: ServiceFeeModel? = null,
    val unpaid_service_fee: ServiceFeeModel? = null,
    val paid_dishes_taxes: List<TaxesModel>? = null,
    val unpaid_dishes_taxes: List<TaxesModel>? = null,
    val unpaid_taxes: List<TaxesModel>? = null,
    val unpaid_additional_costs: List<AdditionalCostsList>? = null,
    val pay_records: List<PayRecord>? = null
)
