/*
 * Holds the experience mode state. It pairs the actual company and shops with the experience
 * company and shops, each with its own source string. It also carries the total and remaining time
 * and a status.
 */
package com.fensaren.data.shop.model

/**
 * Every field is nullable; isOpenExperienceMode reads only status.
 */
data class ExperienceModeInfoModel(
    val actual_company_id: String?,
    val actual_shop_list: List<ExperienceModeInfoShopModel>?,
    val actual_shop_source: String?,
    val experience_company_id: String?,
    val experience_shop_list: List<ExperienceModeInfoShopModel>?,
    val experience_shop_source: String?,
    val experience_total_time: Long?,
    val experience_remain_time: Long?,
    val status: String?
)
