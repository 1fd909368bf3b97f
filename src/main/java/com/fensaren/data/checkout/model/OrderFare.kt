package com.fensaren.data.checkout.model

/**
 * The fare of a bill or checkout: the fee version ("v2" for fee v2), the package fee, and the cash
 * and card prices in dual_price_list.
 */
data class OrderFare(
    val version: String? = null,
    val package_fee: Long? = null,
    val dual_price_list: List<DualPriceFare>? = null
)
