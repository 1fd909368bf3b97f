package com.fensaren.data.shop.model

/**
 * 营业时间区间
 *
 * @property end_at 结束时间
 * @property start_at 开始时间
 */
data class BusinessHourRange(
    val end_at: String?,
    val start_at: String?
)
