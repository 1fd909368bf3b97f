/*
 * Holds one payment transaction of an order bill as a plain data record, with amounts, channel and
 * status fields plus flags for refund and edit behaviour. Gson fills it from JSON keys matching
 * the property names, except edcType, which comes from "edc_type".
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

/**
 * Only amount is a non-null Long; create_at defaults to 0L when built from Kotlin code, and the
 * var fields can be changed after construction.
 */
data class BillTransactionModel(
    val allow_edit: Boolean?,
    val amount: Long,
    val total_amount: Long?,
    val third_party_tips_amount: Long?,
    val currency: String?,
    val pay_channel: String?,
    val pay_sub_channel: String?,
    val status: String?,
    val trans_id: String?,
    val associated_trans_id: String?,
    val third_party_trans_id: String?,
    val third_party_trans_id2: String?,
    val third_party_trans_id3: String?,
    val allow_refund: Boolean?,
    var create_at: Long = 0L,
    var tips_details: OrderDetailTipsDetailModel?,
    var payment_no: String?,
    var third_party_pay_channel: String?,
    var only_refund_by_all: Boolean?,
    var allow_custom_refund_tips_amount: Boolean?,
    var commission_fee_name: String?,
    var commission_fee_amount: Long?,
    var is_shift_end: Boolean?,
    var auth_code: String?,
    var is_already_refunded: Boolean?,
    val device_id: String?,
    val is_settled: Boolean?,
    val is_delivery_transaction: Boolean?,
    val is_gift_card: Boolean?,
    @SerializedName(value = "edc_type")
    val edcType: String?
)
