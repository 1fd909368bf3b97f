/*
 * Service fee with amount, tax, calculation method and rate, all nullable.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.TaxModel

data class ServiceFeeModel(
    val amount: Long?,
    val tax: TaxModel?,
    val cal_method: CalculateMethod?,
    val rate: String?
)
