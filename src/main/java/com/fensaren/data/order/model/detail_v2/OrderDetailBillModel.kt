package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.AdditionalCost
import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.CommissionFeeModel

data class OrderDetailBillModel(
    val additional_cost_list: List<AdditionalCost>? = null,
    val allow_edit_change_method: Boolean?,
    val bill_id: String?,
    val bill_number: String?,
    val cash_discount_total: Long?,
    val cash_voucher: Long?,
    val change_amount: Long?,
    val change_method: String?,
    val checkout_record_id: String?,
    val comp_total: Long?,
    val coupon_total: Long?,
    val discount_total: Long?,
    val dishes_total_excl_tax: Long?,
    val dishes_total_pre_tax: Long?,
    val operator: String?,
    val package_fee: Long?,
    val refund_info: BillRefundInfoModel?,
    val rounding: Long?,
    val seat_number: String?,
    val service_fee: ServiceFeeModel?,
    val gratuity: ServiceFeeModel?,
    val special_discount_total: Long?,
    val tax_list: List<TaxesModel>?,
    val fee_exempt_list: List<FeeExemptModel>?,
    var temporary_charge_list: List<AdditionalCost>?,
    val time_at: Long?,
    val total: Long?,
    val transaction_list: List<BillTransactionModel>?,
    val type: String?,
    var dishes_list: List<DishesItem> = emptyList(),
    var is_only_refund_by_entire_bill: Boolean?,
    val commission_fee_list: List<CommissionFeeModel>?,
    var customer: CustomerModel? = CustomerModel(null, null, null, "", null, ""),
    @SerializedName("edc_type")
    val edcType: String = ""
)
