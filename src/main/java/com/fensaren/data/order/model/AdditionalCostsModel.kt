package com.fensaren.data.order.model

/**
 * amount and name are nullable but have no defaults, so both must be passed.
 */
data class AdditionalCostsModel(
    val amount: Long?,
    val name: String?,
    val tax: TaxesModel? = null
)
