/*
 * Mirrors DualPrice but lists pay channels as DualPriceTypeModel; every field defaults to null, so
 * DualPriceModel() needs no arguments.
 */
package com.fensaren.data.shop.model

data class DualPriceModel(
    val enable: Boolean? = null,
    val base_price_type: String? = null,
    val card_price_surcharging: String? = null,
    val cash_price_discount: String? = null,
    val apply_to: List<String>? = null,
    val pay_channel_list: List<DualPriceTypeModel>? = null
)
