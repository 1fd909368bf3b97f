package com.fensaren.data.crm.model

/**
 * A coupon of a customer, with the coupon in coupon_info.
 */
data class CouponListItemModel(
    val id: String? = null,
    val coupon_info: CouponInfoModel? = null,
    val start_time: Long? = 0,
    val end_time: Long? = 0,
    val status: String? = ""
)
