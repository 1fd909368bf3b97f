package com.fensaren.data.shop.model

/**
 * A staff account of the shop.
 */
data class ShopAccountListItemModel(
    val user_id: String? = null,
    val username: String? = null,
    val nickname: String? = null
)
