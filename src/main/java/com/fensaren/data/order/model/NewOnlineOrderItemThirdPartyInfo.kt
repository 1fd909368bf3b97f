/*
 * Carries an order's optional third-party merchant name and order id.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemThirdPartyInfo(
    val merchant_name: String?,
    val order_id: String?
)
