/*
 * A user's id, name and phone, each nullable.
 */
package com.fensaren.data.order.model

data class OnlineOrderCrmUserModel(
    val user_id: String?,
    val name: String?,
    val phone: String?,
)
