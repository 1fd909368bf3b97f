/*
 * Value holder of three nullable strings, where callers must handle null in any field.
 */
package com.fensaren.data.order.model

data class NewOnlineOrderItemDeliveryInfo(
    val driver_name: String?,
    val user_phone: String?,
    val username: String?
)
