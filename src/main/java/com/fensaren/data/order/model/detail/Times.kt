package com.fensaren.data.order.model.detail

/**
 * The times of an order, in epoch milliseconds; each may be missing.
 */
data class Times(
    val create_at: Long? = null,
    val order_at: Long? = null,
    val paid_at: Long? = null,
    val cancelled_at: Long? = null,
    val start_time: Long? = null,
    val end_time: Long? = null
)
