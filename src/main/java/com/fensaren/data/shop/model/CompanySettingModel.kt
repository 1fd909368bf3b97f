/*
 * Wraps one gift card setting, which defaults to null when omitted.
 */
package com.fensaren.data.shop.model

data class CompanySettingModel(
    val gift_card_setting: GiftCardSetting? = null
)
