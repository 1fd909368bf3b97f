package com.fensaren.data.shop.model

/**
 * 叫号设置
 *
 * @property is_show_delivery_order 是否显示外卖牌号
 * @property is_weaken_display 是否弱化显示
 */
data class CallNumberSetting(
    val is_show_delivery_order: Boolean?,
    val is_weaken_display: Boolean?
)
