package com.fensaren.data.checkout.model

/**
 * Dictionary entries for the queried operation values; each entry is a key-value map.
 */
data class DictQueryModel(
    val items: List<Map<String, Any>>? = null
)
