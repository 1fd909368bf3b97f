package com.fensaren.data.order.model

/**
 * quantity is filled only when the request asks for it with need_quantity.
 */
data class UnclosedOrdersModel(
    val quantity: Int? = null
)
