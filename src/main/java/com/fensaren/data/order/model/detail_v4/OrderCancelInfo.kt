package com.fensaren.data.order.model.detail_v4

/**
 * Why and by whom an order was cancelled.
 */
data class OrderCancelInfo(
    val reason: String? = null,
    val operator: String? = null
)
