/*
 * Holds one additional cost line: its name, amount, optional count, tax parameters and calculation
 * method.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.checkout.model.CalculateMethod

data class AdditionalCostsListModel(
    var name: String = "",
    val amount: Long = 0L,
    val count: Int? = 0,
    val tax: TaxParamsModel? = null,
    val calMethod: CalculateMethod? = null,
)
