/*
 * Holds one checkout item in mutable fields; quantity may be null but defaults to zero.
 */
package com.fensaren.data.checkout.model

data class Value(
    var id: String = "",
    var name: String = "",
    var price: Long = 0L,
    var currency: String = "",
    var quantity: Int? = 0,
    var single_serving_quantity: Int? = null,
)
