/*
 * Wraps one nullable is_open flag, shared by card reload and custom_denomination settings.
 */
package com.fensaren.data.shop.model

data class GiftCardReloadSetting(
    val is_open: Boolean?,
)
