package com.fensaren.data.order.model.detail

/**
 * The merchant (shop) an order belongs to.
 */
data class Merchant(
    val shop_id: String? = null,
    val name: String? = null
)
