package com.fensaren.data.crm.model

/**
 * The times default to 0 and status to empty, but null is still allowed for each.
 */
data class UserCouponListModel (
    var id: String?,
    val coupon: CouponInfoModel?,
    val start_time: Long? = 0,
    val end_time: Long? = 0,
    val status: String? = "" // 优惠券使用状态： wait_to_use 待使用 inactive 失效 used_up 已用完 refunded 已退款
)
