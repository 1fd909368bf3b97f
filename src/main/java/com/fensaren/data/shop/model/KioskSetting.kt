/*
 * Kiosk appearance and payment options: image strings, a theme colour and a nested
 * KioskPaymentSetting, all nullable.
 */
package com.fensaren.data.shop.model

data class KioskSetting(
    val ad_page_images: List<String>?,
    val home_page_bg_image: String?,
    val menu_page_top_image: String?,
    val payment_setting: KioskPaymentSetting?,
    val theme_color: String?
)
