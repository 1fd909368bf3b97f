/*
 * Mutable cost entry like AdditionalCost, but it uses CalculateMethod and adds an optional
 * TaxModel. Every field has a default, so a no-argument instance has amount 0, an empty name and a
 * null tax.
 */
package com.fensaren.data.order.model

import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

data class AdditionalCostModel(
    var amount: Long = 0,
    var name: String = "",
    var cal_method: CalculateMethod = CalculateMethod(),
    val tax: TaxModel? = null
)
