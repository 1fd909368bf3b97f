/*
 * Mutable, nullable record pairing spu and sku ids and names with a price, quantity, currency, a
 * change-price flag and two ExtraModel lists.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.dish.model.ExtraModel

data class OpenPriceListModel(
    var currency: String? = "",
    var extra_needing_list: List<ExtraModel>? = listOf(),
    var extra_option_list: List<ExtraModel>? = listOf(),
    var is_change_price: Boolean? = false,
    var price: Long? = 0,
    var quantity: Int? = 0,
    var sku_id: String? = "",
    var sku_name: String? = "",
    var spu_id: String? = "",
    var spu_name: String? = ""
)
