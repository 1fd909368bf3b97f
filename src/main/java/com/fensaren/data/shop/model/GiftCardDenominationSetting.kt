/*
 * Groups a currency, a custom_denomination typed as GiftCardReloadSetting (so only an is_open
 * flag), and a Long list.
 */
package com.fensaren.data.shop.model

data class GiftCardDenominationSetting(
    val currency: String?,
    val custom_denomination: GiftCardReloadSetting?,
    val denomination_list: List<Long>?,

)
