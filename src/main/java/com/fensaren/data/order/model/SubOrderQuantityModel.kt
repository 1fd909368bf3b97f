/*
 * The number of sub-orders, null when the response leaves it out.
 */
package com.fensaren.data.order.model

data class SubOrderQuantityModel(
    val total: Int? = null
)
