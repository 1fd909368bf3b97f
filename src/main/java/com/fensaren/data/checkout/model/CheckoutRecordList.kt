/*
 * Holds a total and checkout records, each an untyped key-value map.
 */
package com.fensaren.data.checkout.model

data class CheckoutRecordList(
    val total: Int? = 0,
    val items: List<Map<String, Any?>>? = null
)
