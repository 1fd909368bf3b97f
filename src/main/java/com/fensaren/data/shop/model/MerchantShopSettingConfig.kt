/*
 * Holds a merchant shop's ordering, delivery and printing settings. Every field is nullable, so
 * callers must handle a missing value as well as false or empty.
 */
package com.fensaren.data.shop.model

/**
 * The delivery field nests a MerchantDeliverySetting, and support_order_types is a list of plain
 * strings where null differs from an empty list.
 */
data class MerchantShopSettingConfig(
    val delivery: MerchantDeliverySetting?,
    val delivery_auto_print_enable: Boolean?,
    val delivery_enable: Boolean?,
    val dine_in_serving_method: String?,
    val dishes_display_mode: String?,
    val dishes_order_comment_enable: Boolean?,
    val dishes_take_away_enable: Boolean?,
    val in_store_auto_print_enable: Boolean?,
    val is_open_ordering: Boolean?,
    val menu_style: String?,
    val order_extra_option_modifier: Boolean?,
    val print_enable: Boolean?,
    val printer_type: String?,
    val service_method: String?,
    val service_type: String?,
    val support_order_types: List<String>?,
    val take_away_auto_print_enable: Boolean?
)
