package com.fensaren.data.order.model.transaction

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Property names are used as the JSON keys as written; only edcType is mapped, from "edc_type".
 * Kotlin defaults apply only when this is constructed in code, since Gson can create it without
 * the constructor and leave fields null.
 */
data class OrderTransactionDetailModel(
    val id: String,
    val create_at: Long,
    val order_id: String,
    val bill_number: String,
    val type: String? = null,
    val order_type: String? = null,
    val table_num: String? = "",
    val pick_up_code: String? = "",
    val pay_channel: String,
    val pay_sub_channel: String? = null,
    val is_third_party_payment: Boolean,
    val currency: String,
    val amount: Long,
    val total_amount: Long,
    val status: String,
    val device_id: String?,
    val device_name: String? = null,
    val card_details: String? = null,
    val cashier: String? = null,
    val update_at: Long? = null,
    val third_party_trans_id: String? = "",
    val third_party_trans_id2: String? = "",
    val third_party_trans_id3: String? = "",
    val third_party_payment_info: ThirdPartyPaymentInfo? = null,
    val refund_info: RefundInfo? = null,
    val tips: TipsInfo? = null,

    var is_shift_end: Boolean?,

    var is_delivery_transaction: Boolean?,
    var is_gift_card: Boolean?,
    @SerializedName("edc_type")
    val edcType: String? = "",
) {
    data class ThirdPartyPaymentInfo(
        val transaction_id: String,
        val auth_code: String,
    )

    data class RefundInfo(
        val is_refunded_success: Boolean,
        val refunded_at: Long,
        val err_code: String? = null,
        val err_msg: String? = null,
    )

    /**
     * pre_tips_amount and post_tips_amount default to 0 but stay nullable, so readers still need a
     * null check.
     */
    data class TipsInfo(
        val amount: Long?,
        var pre_tips_amount: Long? = 0L,
        var post_tips_amount: Long? = 0L,
        val is_pre_auth: Boolean?,
        val is_settled: Boolean?,
        val third_party_trans_id: String? = null,
        var tips_ratio: BigDecimal?
    )
}
