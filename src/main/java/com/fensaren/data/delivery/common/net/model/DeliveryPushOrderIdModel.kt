package com.fensaren.data.delivery.common.net.model

//平台Push订单
data class DeliveryPushOrderIdModel(
    val order_id: String? = null,
    val version: Int? = null,
    val force: Boolean? = false

)
