/*
 * Mutable checkout item record like Value, but quantity is non-null and price is held as
 * sale_price.
 */
package com.fensaren.data.checkout.model

data class Values(
    var currency: String = "",
    var id: String = "",
    var name: String = "",
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    var sale_price: Long = 0L,
)
