package com.fensaren.data.crm.model

/**
 * A page of sendable coupons; anchor_id is the key of the next page.
 */
data class CouponSendListModel(
    val anchor_id: String? = null,
    val items: List<CouponSendListItemModel>? = null
)
