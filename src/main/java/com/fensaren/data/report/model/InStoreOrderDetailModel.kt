package com.fensaren.data.report.model

/** Paid in-store orders of the period by order type, with the dishes sold. */
data class InStoreOrderDetailModel(
    val order_total: Int? = null,
    val order_details: List<OrderTypeCountModel>? = null,
    val dishes: List<NameAmountModel>? = null
)

data class OrderTypeCountModel(val type: String? = null, val count: Int? = null)
