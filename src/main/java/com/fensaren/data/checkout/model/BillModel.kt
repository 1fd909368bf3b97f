/*
 * Holds one checkout bill as a data class that Gson can map. Most properties take their JSON key
 * from their own snake_case name, while @SerializedName maps sort, payment_info_list,
 * commission_fee_list, fee_save_info and paying_info onto camelCase properties.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.DishesItem

/**
 * Every parameter except order_reward_points has a default, so Kotlin callers must pass that one.
 * Var properties like fare and paymentInfoList can be replaced after construction; val ones like
 * order_id cannot.
 */
data class BillModel(
    var additional_costs_list: MutableList<AdditionalCostsList>?=null,
    var coupon_list: MutableList<CouponListModel>?=null,
    val checkout_record_id: String?=null,
    var discount_info: DiscountInfoModel?=null,
    var dishes_item_list: List<DishesItem>?= emptyList(),
    var fare: OrderFare= OrderFare(),
    var id: String="",
    @SerializedName("sort")
    var billIndex:Long=0L,
    var operator_info: OperatorInfo= OperatorInfo(),
    val order_id: String?=null,
    @SerializedName("payment_info_list")
    var paymentInfoList: MutableList<CheckoutSplitPaymentInfoModel>?=null,
    val seat_number: String?=null,
    val shop_id: String?=null,
    val special_discount_list: MutableList<AdditionalCostsList>?=null,
    val status: String="",
    var temporary_charge_list: MutableList<AdditionalCostsList>?=null,
    @SerializedName("commission_fee_list")
    var commissionFeeList: MutableList<CommissionFeeModel>?=null,
    @SerializedName("fee_save_info")
    var feeSaveInfo: FeeSaveInfoModel?=null,
    var crm_user: CustomerModel? = CustomerModel(),
    val update_at: Long?=null,
    @SerializedName("paying_info")
    val payingInfo: String?=null,
    val order_reward_points:Long?
) {
}
