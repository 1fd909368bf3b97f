/*
 * Immutable record describing one customer order.
 */
package com.fensaren.data.crm.model

/**
 * Every field defaults to null, so any subset of fields may be supplied.
 */
data class CustomerOrderModel(
    val food_quantity: Int? = null,
    val order_amount: Long? = null,
    val order_id: String? = null,
    val store_name: String? = null,
    val visit_date: Long? = null,
    val order_type: String? = null,
)
