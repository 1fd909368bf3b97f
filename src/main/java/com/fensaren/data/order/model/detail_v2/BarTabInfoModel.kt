package com.fensaren.data.order.model.detail_v2

/**
 * The bar tab of an order: its status ("auth", "full", ...), its pre-authorisations and, once
 * checkout has started, its checkout info.
 */
data class BarTabInfoModel(
    val status: String? = null,
    val pre_auth_list: List<PreAuthListItemModel>? = null,
    val checkout_info: Any? = null
)
