package com.fensaren.data.order.model.transaction

import java.math.BigDecimal

/**
 * A row of the transaction list; the tips and refund fields are flattened from the detail.
 */
data class OrderTransactionItemModel(
    val id: String,
    val create_at: Long,
    val bill_number: String,
    val table_num: String? = "",
    val pick_up_code: String? = "",
    val pay_channel: String,
    val pay_sub_channel: String? = null,
    val card_details: String? = null,
    val status: String,
    val amount: Long,
    val total_amount: Long,
    val tips_amount: Long? = null,
    val tips_ratio: BigDecimal? = null,
    val cashier: String? = null,
    val device_id: String? = null,
    val device_name: String? = null,
    val order_id: String,
    val third_party_trans_id: String? = "",
    val third_party_payment_info: OrderTransactionDetailModel.ThirdPartyPaymentInfo? = null,
    val is_refunded_success: Boolean? = null,
    val is_shift_end: Boolean? = null,
    val is_delivery_transaction: Boolean? = null
)
