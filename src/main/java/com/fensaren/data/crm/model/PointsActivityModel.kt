/*
 * Points activity state: a nullable status string and a nullable payment rule.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class PointsActivityModel(
    val status: String?,
    val payment_rule: PointsActivityPaymentRuleModel?,
)
