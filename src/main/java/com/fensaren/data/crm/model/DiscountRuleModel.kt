/*
 * Holds one discount rule's amounts as nullable values with no defaults.
 */
package com.fensaren.data.crm.model

data class DiscountRuleModel(
    val currency: String?,
    val discount: Long?,
    val discount_percent: Double?,
    val max_discount: Long?,
    val min_consumption: Long?
)
