/*
 * Holds one refund against a bill transaction: optional refund and tip amounts, flags for whether
 * each amount is present and editable, and the device's refund result.
 */
package com.fensaren.data.order.model.detail_v2

data class BillRefundTransactionModel(
    var id: String,
    var refund_amount: Long? = null,
    var refund_tips_amount: Long? = null,
    var device_refund_result: BillRefundTransactionResultModel? = null,
    var hasRefundAmount: Boolean = true,
    var hasRefundTipsAmount: Boolean = true,
    var canEditRefundAmount: Boolean = true,
    var canEditRefundTipsAmount: Boolean = true,
    var transaction: BillTransactionModel
)
