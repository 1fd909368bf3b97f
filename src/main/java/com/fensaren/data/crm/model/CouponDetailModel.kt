package com.fensaren.data.crm.model

/**
 * One coupon of a customer, as returned by the coupon detail query.
 */
data class CouponDetailModel(
    val id: String? = null,
    val coupon_info: CouponInfoModel? = null,
    val start_time: Long? = 0,
    val end_time: Long? = 0,
    val status: String? = ""
)
