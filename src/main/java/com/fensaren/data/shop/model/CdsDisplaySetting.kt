package com.fensaren.data.shop.model

/**
 * 显示设置
 *
 * @property carousels 轮播广告
 * @property half_screen_pictures 半屏广告图
 * @property is_display_info 是否展示门店信息
 * @property is_display_member_info 是否展示会员信息
 * @property tips_option 小费选项
 */
data class CdsDisplaySetting(
    val carousels: List<String>?,
    val half_screen_pictures: List<String>?,
    val is_display_info: Boolean?,
    val is_display_member_info: Boolean?,
    val tips_option: CdsTipsOption?
)
