/*
 * A third-party delivery platform and its status, both possibly null.
 */
package com.fensaren.data.order.model

data class ThirdPartyDeliveryInfoModel(
    val platform: String? = null,
    val status: String? = null
)
