package com.fensaren.data.order.model

/**
 * courierCount adds self delivery and platform delivery orders.
 */
data class ThirdPartyOngoingOrderCountModel(
    val courierCount: Int = 0,
    val pickUpCount: Int = 0
)
