/*
 * Device refund outcome; a default instance reports failure, with is_success false.
 */
package com.fensaren.data.order.model.detail_v2

data class BillRefundTransactionResultModel(
    var err_code: String = "",
    var err_msg: String = "",
    var is_success: Boolean = false
)
