/*
 * New online orders with their total; both may be null.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderListModel(
    val total: Int? = null,
    val items: List<NewOnlineOrderItemModel>? = null
)
