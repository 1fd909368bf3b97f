/*
 * One extra value with a Long sale price; both order fields default to null.
 */
package com.fensaren.data.dish.model

data class ExtraValue(
    var currency: String = "",
    var id: String = "",
    var name: String = "",
    var sale_price: Long = 0,
    var stock_status: String = "",
    var groupOrder: Int? = null,
    var valueOrder: Int? = null,
    var parentId: String? = ""
)
