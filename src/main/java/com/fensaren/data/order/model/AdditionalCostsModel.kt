/*
 * Immutable cost entry whose amount and name may be null and whose TaxesModel tax defaults to
 * null.
 */
package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.TaxesModel

data class AdditionalCostsModel(
    val amount: Long?,
    val name: String?,
    val tax: TaxesModel? = null
)
