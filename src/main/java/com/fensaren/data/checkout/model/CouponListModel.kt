/*
 * Coupon list entry whose fields have no defaults, so each must be passed, even if null.
 */
package com.fensaren.data.checkout.model

data class CouponListModel(
    val amount: Long?,
    val coupon_id: String?,
    val name: String?
)
