package com.fensaren.data.order.model.detail_v2

/**
 * Flags of an order; a missing flag is distinct from false.
 */
data class OrderDetailFlag(
    val is_split_checkout: Boolean? = null,
    val is_urge: Boolean? = null,
    val is_table_order: Boolean? = null
)
