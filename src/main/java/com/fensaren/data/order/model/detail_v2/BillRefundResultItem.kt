/*
 * Result of a refund through one payment channel.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Every field defaults to null, so an empty instance can be built.
 */
data class BillRefundResultItem(
    var is_success: Boolean? = null,
    var err_msg: String? = null,
    var pay_channel: String? = null,
    var transaction_id: String? = null
)
