package com.fensaren.data.table.model

/**
 * 无桌台信息的订单列表
 */
data class NonTableListModel(
    val items: List<NonTableListItemModel>?,
)
