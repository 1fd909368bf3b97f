package com.fensaren.data.crm.model

/**
 * A page of coupons; anchor_id is the key of the next page ("0" or blank when there is none).
 */
data class CouponListModel(
    val anchor_id: String? = null,
    val items: List<CouponListItemModel>? = null
)
