/*
 * Immutable data class of three nullable strings, with value-based equality and copy.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemCustomer(
    val id: String?,
    val name: String?,
    val phone: String?
)
