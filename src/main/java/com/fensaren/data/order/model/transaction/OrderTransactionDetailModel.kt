package com.fensaren.data.order.model.transaction

import com.fensaren.module_data.R
import util.orFalse
import app.checkout.calc.PaymentChannelUtils

fun OrderTransactionDetailModel.cannotTipsEnterToast(isCompanyOrShopOwner: Boolean): Int {
    // The first matching branch wins, so order sets priority. A settled payment on a listed
    // channel gets message 3 before later checks. A return of 0 means tips may be entered; 0 is
    // never a valid resource id.
    return when {
        // The shift-end lock applies only to non-owners; owners continue to the later checks.
        !isCompanyOrShopOwner && is_shift_end.orFalse() -> R.string.tips_cannot_be_modified_1
        this.status == "settled" && PaymentChannelUtils.getAllChannelCodes().contains(this.pay_channel) -> R.string.tips_cannot_be_modified_3
        this.status == "voided" -> R.string.tips_cannot_be_modified_2
        this.status == "refunded" -> R.string.tips_cannot_be_modified_2
        // This is checked apart from status, so a successful refund blocks tips whatever status
        // holds.
        refund_info?.is_refunded_success == true -> R.string.tips_cannot_be_modified_2
        PaymentChannelUtils.getAdyChannelSet().contains(this.pay_channel) -> R.string.tips_cannot_be_modified_6
        is_delivery_transaction.orFalse() -> R.string.tips_cannot_be_modified_8
        this.pay_channel == "points" -> R.string.point_not_support_tip_entry
        is_gift_card == true -> R.string.gift_card_not_supported_tip
        else -> 0
    }
}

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
