package com.fensaren.data.order.model.detail_v2

/**
 * The fare of an order detail. version is "v2" for fee v2.
 */
data class OrderDetailFareModel(
    val version: String? = null,
    val receivable_total: Long = 0,
    val taxes: List<TaxesModel>? = null,
    val dishes_taxes: List<TaxModel>? = null
)
