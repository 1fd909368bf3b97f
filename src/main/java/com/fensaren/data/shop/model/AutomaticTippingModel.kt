package com.fensaren.data.shop.model

/**
 * Tips added automatically to larger parties.
 */
data class AutomaticTippingModel(
    val enable: Boolean? = null,
    val ratio: String? = null,
    val min_guest_count: Int? = null
)
