/*
 * Wraps the shop's roles; items may be null as well as empty.
 */
package com.fensaren.data.shop.model

data class ShopRoleListModel(
    val items: List<ShopRoleListItemModel>? = null
)
