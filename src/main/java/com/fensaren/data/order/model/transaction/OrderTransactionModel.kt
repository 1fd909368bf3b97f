/*
 * A page of transaction rows with their total, both possibly null.
 */
package com.fensaren.data.order.model.transaction

data class OrderTransactionModel(
    val total: Int? = null,
    val items: List<OrderTransactionItemModel>? = null
)
