/*
 * Mutable price record; every field defaults to empty or zero.
 */
package com.fensaren.data.subscription.model

data class ProductPriceFare(
    var currency: String = "",
    var current_price: Int = 0,
    var discount_rate: Float = 0f,
    var origin_price: Int = 0
)
