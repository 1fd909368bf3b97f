/*
 * Wraps the shop's staff accounts; items may be null as well as empty.
 */
package com.fensaren.data.shop.model

data class ShopAccountListModel(
    val items: List<ShopAccountListItemModel>? = null
)
