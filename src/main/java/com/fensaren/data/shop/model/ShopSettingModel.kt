package com.fensaren.data.shop.model

/**
 * The shop setting: its service setting and its feature switches. It is also cached as JSON.
 */
data class ShopSettingModel(
    val shop_id: String? = null,
    val setting: ShopSettingInfoModel? = null,
    val feature_setting: FeatureSettingModel? = null
)
