/*
 * Carries one extra bill cost as an amount and a name.
 */
package com.fensaren.data.checkout.model

data class SaveBillAdditionalCostModel(
    val amount: Long? = null,
    val name: String? = null
)
