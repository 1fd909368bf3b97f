/*
 * Pairs a non-null Long amount with a non-null currency string, both always required.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemFare(
    val amount_display: Long,
    val currency: String
)
