/*
 * Groups per-transaction refund results under one refund record.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Both fields default to null, so callers must check them before use.
 */
data class BillRefundResultModel(
    var refund_record_id: String? = null,
    var trans_list: List<BillRefundResultItem>? = null
)
