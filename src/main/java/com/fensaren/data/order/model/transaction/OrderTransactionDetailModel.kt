/*
 * Transaction record read with Gson, where SerializedName maps the JSON key edc_type onto edcType,
 * with nested types for third-party payment, refund and tips details. cannotTipsEnterToast picks
 * the string resource explaining why tips cannot be entered. toOrderTransactionItemModel flattens
 * the record into an OrderTransactionItemModel, lifting nested tips and refund fields to top
 * level. Both read refund_info.is_refunded_success.
 */
package com.fensaren.data.order.model.transaction

import com.fensaren.module_data.R
import util.orFalse
import app.checkout.calc.PaymentChannelUtils
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Branches are checked in order and the first match wins. For example, a "settled" transaction on
 * a channel in allChannelCodes returns tips_cannot_be_modified_3 even if it is also refunded. The
 * shift-end check applies only when the caller is not a company or shop owner. A result of 0 means
 * no condition matched.
 */
fun OrderTransactionDetailModel.cannotTipsEnterToast(isCompanyOrShopOwner: Boolean): Int {
    return when {
        !isCompanyOrShopOwner && is_shift_end.orFalse() -> R.string.tips_cannot_be_modified_1
        this.status == "settled" && PaymentChannelUtils.allChannelCodes.contains(this.pay_channel) -> R.string.tips_cannot_be_modified_3
        this.status == "voided" -> R.string.tips_cannot_be_modified_2
        this.status == "refunded" -> R.string.tips_cannot_be_modified_2
        // A null refund_info makes this comparison false, so it does not match.
        refund_info?.is_refunded_success == true -> R.string.tips_cannot_be_modified_2
        PaymentChannelUtils.adyChannelSet.contains(this.pay_channel) -> R.string.tips_cannot_be_modified_6
        is_delivery_transaction.orFalse() -> R.string.tips_cannot_be_modified_8
        this.pay_channel == "points" -> R.string.point_not_support_tip_entry
        // A null is_gift_card counts as not a gift card.
        is_gift_card == true -> R.string.gift_card_not_supported_tip
        else -> 0
    }
}

/**
 * tips_amount and tips_ratio become null when tips is null. third_party_trans_id falls back to
 * third_party_payment_info.transaction_id only when it is null, so the default empty string is
 * kept as is. It becomes "" when both are absent. type, currency, update_at and the extra trans
 * ids are not carried over.
 */
fun OrderTransactionDetailModel.toOrderTransactionItemModel(): OrderTransactionItemModel {
    return OrderTransactionItemModel(
        id = id,
        create_at = create_at,
        bill_number = bill_number,
        table_num = table_num,
        pick_up_code = pick_up_code,
        pay_channel = pay_channel,
        pay_sub_channel = pay_sub_channel,
        card_details = card_details,
        status = status,
        amount = amount,
        total_amount = total_amount,
        tips_amount = tips?.amount,
        tips_ratio = tips?.tips_ratio,
        cashier = cashier,
        device_id = device_id,
        device_name = device_name,
        order_id = order_id,
        third_party_trans_id = third_party_trans_id ?: third_party_payment_info?.transaction_id.orEmpty(),
        third_party_payment_info = third_party_payment_info,
        is_refunded_success = refund_info?.is_refunded_success,
        is_shift_end = is_shift_end,
        is_delivery_transaction = is_delivery_transaction,
    )
}

/**
 * is_shift_end, is_delivery_transaction and is_gift_card have no defaults, so constructor calls
 * must pass them, even as null.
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
    /**
     * transaction_id is the fallback third-party id in toOrderTransactionItemModel.
     */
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
     * Only amount and tips_ratio reach the item model, and the pre and post amounts and flags stay
     * here.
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
