package com.fensaren.data.crm.model

/**
 * A coupon that may be sent to a customer.
 */
data class CouponSendListItemModel(
    val id: String? = null,
    val title: String? = null,
    val discount_type: String? = null,
    val discount_rule: DiscountRuleModel? = null,
    val end_time: Long? = 0
)
