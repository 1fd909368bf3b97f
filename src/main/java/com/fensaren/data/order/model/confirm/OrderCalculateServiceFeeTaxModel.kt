/*
 * Holds one tax entry of a service fee, with nullable Long amounts and a text rate.
 */
package com.fensaren.data.order.model.confirm

data class OrderCalculateServiceFeeTaxModel(
    /*
    税费金额
    （整数）
     */
    val amount: Long?,
    val exempt_amount: Long?,
    val is_discounted: Boolean?,
    /* 税费名称 */
    val name: String?,
//价格
    val payable_amount: Long?,
    val rate: String?
)
