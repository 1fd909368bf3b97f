/*
 * Pairs an id with its chosen value ids; the per-value quantity list is optional and defaults to
 * null.
 */
package com.fensaren.data.order.model.confirm

data class ExtraParamsModel(
    val id: String,
    val value_ids: List<String>,
    val value_id_quantity: List<ExtraParamsQuantityModel>? = null
)
