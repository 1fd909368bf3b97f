/*
 * Non-null pairing of an id with an Int quantity, used in ExtraParamsModel's quantity list.
 */
package com.fensaren.data.order.model.confirm

data class ExtraParamsQuantityModel(
    val id: String,
    val quantity: Int
)
