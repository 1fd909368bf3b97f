package com.fensaren.data.shop.model

/**
 * A role of the shop; role_type tells company roles ("supplier", "sub_supplier") from shop roles.
 */
data class ShopRoleListItemModel(
    val role_id: String? = null,
    val role_name: String? = null,
    val role_type: String? = null
)
