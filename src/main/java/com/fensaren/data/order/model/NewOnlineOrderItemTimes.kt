/*
 * Order time of a new online order; null when not sent.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemTimes(
    val order_at: Long? = null
)
