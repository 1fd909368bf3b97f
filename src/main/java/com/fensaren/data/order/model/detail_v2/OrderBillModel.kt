/*
 * Carries one order bill as a data record: amounts, method strings, dishes, fare, transactions and
 * refund details.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.crm.model.CustomerModel

/**
 * All properties but customer lack defaults and must be passed; customer alone is mutable and
 * defaults to a new CustomerModel.
 */
data class OrderBillModel(
    val allow_edit_change_method: Boolean?,
    val amount: Long?,
    val bill_id: String?,
    val bill_number: String?,
    val change_method: String?,
    val change_amount: Long?,
    val checkout_method: String?,
    val currency: String?,
    val dishes_list: List<DishesItem>?,
    val fare: OrderBillFareModel?,
    val is_refunded: Boolean?,
    val order_amount: Long?,
    val transaction_list: List<BillTransactionModel>?,
    val type: String?,
    val refund_info: BillRefundInfoModel?,
    val operator: String?,
    val time_at: Long?,
    var customer: CustomerModel? = CustomerModel()
)
