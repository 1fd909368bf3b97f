package com.fensaren.data.crm.model

/**
 * A single count, such as visits or available coupons.
 */
data class CountModel(
    val count: Int? = 0
)
