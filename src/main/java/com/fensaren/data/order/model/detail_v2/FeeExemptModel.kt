/*
 * Immutable, non-null record of one fee exemption's amount, name and type.
 */
package com.fensaren.data.order.model.detail_v2

data class FeeExemptModel(
    val amount: Long,
    val name: String,
    val type: String,
)
