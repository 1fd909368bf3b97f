/*
 * One price variant keyed by type, with sale price and tax.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class ValuesDualPrice(
    val type: String,//key
    val sale_price: Long = 0,//售价
    val price_tax: Long = 0,//税额
) : Serializable
