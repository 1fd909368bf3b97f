package com.fensaren.data.checkout.model

/**
 * The terminals of a shop for one platform; also cached as JSON per shop.
 */
data class ThirdPartyTerminalListModel(
    val items: List<ThirdPartyTerminalItemModel>? = null
)
