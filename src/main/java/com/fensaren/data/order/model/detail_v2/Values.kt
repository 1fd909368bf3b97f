/*
 * Holds one chosen option value of an order line: its name, quantity, optional per-serving
 * quantity, Long sale price, tax text and optional dual prices.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class Values(
    var currency: String = "",
    var custom_code: String = "",
    var id: String = "",
    var name: String = "",
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    // 售价（税前价格）
    var sale_price: Long = 0,
    val re_tax_hp: String="", //税额

    val dual_price_list:List<ValuesDualPrice>?=null

) : Serializable
