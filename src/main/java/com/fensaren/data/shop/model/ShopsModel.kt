package com.fensaren.data.shop.model

/**
 * The shops a query matched; the first item is the shop asked for.
 */
data class ShopsModel(
    val total: Int? = 0,
    val items: List<ShopsItemModel>? = null
)
