/*
 * Nullable payment-rule settings; of these, isPointPaymentRuleOpen reads only is_open.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class PointsActivityPaymentRuleModel(
    val is_open: Boolean?,
    val conversion_rate: Long?, // 兑换比率
    val min_redemption_inc: Long?, // 积分最小递增
    val redeem_starts_from: Long?, // 最低起兑分值
)
