package com.fensaren.data.shop.model

/**
 * The subscription version of each shop; expire_at is epoch milliseconds as a string, system_at the
 * server time.
 */
data class ShopVersionModel(
    val items: List<ShopVersionItemModel>? = null
)

data class ShopVersionItemModel(
    val shop_id: String = "",
    val version_name: String = "",
    val expire_at: String = "",
    val system_at: Long = 0L,
    val status: String = ""
)
