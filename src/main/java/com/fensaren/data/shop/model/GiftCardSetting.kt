/*
 * Nests an is_open flag with reload and denomination settings, all nullable.
 */
package com.fensaren.data.shop.model

data class GiftCardSetting(
    val is_open: Boolean?,
    val card_reload_setting: GiftCardReloadSetting?,
    val denomination_setting: GiftCardDenominationSetting?,
)
