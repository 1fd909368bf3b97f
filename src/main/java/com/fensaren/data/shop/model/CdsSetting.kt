package com.fensaren.data.shop.model

/**
 * 设备 CDS 设置
 *
 * @property display_setting 显示设置
 * @property shop_id 商户 id
 * @property tips_setting 小费设置
 */
data class CdsSetting(
    val display_setting: CdsDisplaySetting?,
    val shop_id: String?,
    val tips_setting: CdsTipsSetting?
)
