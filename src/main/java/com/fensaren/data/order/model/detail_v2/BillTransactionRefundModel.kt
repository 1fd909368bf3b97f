package com.fensaren.data.order.model.detail_v2

/**
 * The amounts chosen for refunding one transaction, against the most it allows.
 * requestPaxWithoutAmount sends the terminal request with no amount.
 */
data class BillTransactionRefundModel(
    var refundAmount: Long = 0,
    var refundTipsAmount: Long = 0,
    var maxRefundAmount: Long = 0,
    var maxRefundTipsAmount: Long = 0,
    var requestPaxWithoutAmount: Boolean = false
)
