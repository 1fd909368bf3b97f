/*
 * Service fee as a nullable Long amount, rate text and nested tax model.
 */
package com.fensaren.data.order.model.confirm

data class OrderCalculateServiceFeeModel(
    val amount: Long?,
    val tax: OrderCalculateServiceFeeTaxModel?,
    val rate: String?
)
