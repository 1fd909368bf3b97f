package com.fensaren.data.crm.model

/**
 * The coupon itself: its title, discount type and discount rule.
 */
data class CouponInfoModel(
    val coupon_id: String? = null,
    val title: String? = null,
    val discount_type: String? = null,
    val discount_rule: DiscountRuleModel? = null
)
