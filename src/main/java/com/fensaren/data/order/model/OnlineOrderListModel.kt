package com.fensaren.data.order.model

/**
 * One page of past online orders; a blank anchor_id means there is no next page.
 */
data class OnlineOrderListModel(
    val anchor_id: String? = null,
    val items: List<OnlineOrderListItemModel>? = null
)
