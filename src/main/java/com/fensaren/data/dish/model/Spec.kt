/*
 * Holds one spec record as a mutable data class whose fields all start at defaults.
 */
package com.fensaren.data.dish.model

/**
 * Since every parameter has a default, Kotlin also generates a no-argument constructor on the JVM.
 */
data class Spec(
    var currency: String = "",
    var detail_status: String = "",
    var id: String = "",
    var is_default: Boolean = false,
    var name: String = "",
    var sale_price: Long = 0L,
    var sale_price_diff: Long = 0L,
    var sku_id: String = "",
    var status: String = ""
)
