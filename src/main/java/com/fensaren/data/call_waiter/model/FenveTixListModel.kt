package com.fensaren.data.call_waiter.model

data class FenveTixListModel(
    val items: List<FenveTixListItemModel>? = null,
    val total: Int? = null
)
