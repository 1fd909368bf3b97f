/*
 * Serializable, read-only rule set for paying with customer points.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Each field is nullable with no default, so callers must pass all four, even as null.
 */
data class CustomerPointsPaymentRuleModel(
    val conversion_rate: Long?,
    val is_open: Boolean?,
    val min_redemption_inc: Long?,
    val redeem_starts_from: Long?,
) : Serializable
