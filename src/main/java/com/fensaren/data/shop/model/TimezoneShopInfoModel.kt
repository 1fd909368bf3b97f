/*
 * Gathers a shop's identity, country, store code, timezone and two flags; every field is nullable,
 * including both booleans.
 */
package com.fensaren.data.shop.model

data class TimezoneShopInfoModel (
    val country: String?,
    val is_change_tz: Boolean?,
    val shop_id: String?,
    val shop_name: String?,
    val store_code: String?,
    val timezone: TimezoneSettingModel?,
    val is_12_hour_schedule: Boolean?,
)
