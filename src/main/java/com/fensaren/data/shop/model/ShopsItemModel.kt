package com.fensaren.data.shop.model

/**
 * A shop as the shop query returns it.
 */
data class ShopsItemModel(
    val shop_id: String = "",
    val name: String? = null,
    val supplier_id: String? = null,
    val country: String? = null,
    val currency: String? = null,
    val distributor_id: String? = null
)
