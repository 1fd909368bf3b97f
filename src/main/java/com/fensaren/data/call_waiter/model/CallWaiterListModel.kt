/*
 * Pairs a nullable item list with a nullable total, both defaulting to null.
 */
package com.fensaren.data.call_waiter.model

data class CallWaiterListModel(
    val items: List<CallWaiterListItemModel>? = null,
    val total: Int? = null
)
