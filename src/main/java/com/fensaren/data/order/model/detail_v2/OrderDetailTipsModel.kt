/*
 * Groups tip checkout records with their tips total; both may be null.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailTipsModel(
    var tips_list: List<OrderDetailTipsItemModel>?,
    var tips_total: Long?
)
