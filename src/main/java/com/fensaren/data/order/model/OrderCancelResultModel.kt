/*
 * The order a cancel call acted on and the status returned for it.
 */
package com.fensaren.data.order.model

data class OrderCancelResultModel(
    val order_id: String? = null,
    val status: String? = null
)
