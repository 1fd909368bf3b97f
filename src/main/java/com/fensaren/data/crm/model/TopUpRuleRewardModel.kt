/*
 * One reward granted by a top-up rule, chosen by type.
 */
package com.fensaren.data.crm.model

data class TopUpRuleRewardModel(
    val type: String,
    val amount: Long?,
    val is_valid: Boolean?,
    val quantity: Long?,
    val resource_id: String?,
    val resource_name: String?
)
