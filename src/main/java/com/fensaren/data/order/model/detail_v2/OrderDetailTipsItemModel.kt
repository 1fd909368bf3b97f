/*
 * Holds one tip checkout record: amount, time, shift-end flag and staff, whether cash was paid,
 * tip details, third-party payment keys and bill number; every field is nullable.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailTipsItemModel(
    // 结算金额
    var checkout_amount: Long?,
    // 结算时间
    var checkout_at: Long?,
    // 结算id
    var checkout_record_id: String?,
    // 是否为交班结算
    var is_shift_end: Boolean?,
    // 交班结算人id
    var shift_staff_id: String?,
    // 交班结算人名称
    var shift_staff_name: String?,
    // 结算是否包含现金支付
    var is_checkout_contains_cash_pay: Boolean?,
    var tips_details: OrderDetailTipsDetailModel?,

    val third_party_payment_list: List<String>?,
    val bill_no: String?
)
