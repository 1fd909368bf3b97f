/*
 * Mutable, nullable record of one extra's currency, id, name, quantities and sale price.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraValuesModel(
    var currency: String? = "",
    var id: String? = "",
    var name: String? = "",
    var quantity: Int? = 0,
    var sale_price: Long? = 0,
    var single_serving_quantity: Int? = null
)
