package com.fensaren.data.shop.model

import java.io.Serializable

data class DeliveryPlatformModel(
    val platform: String? = null,
    val status: String? = null
) : Serializable
