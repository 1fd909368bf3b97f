/*
 * Pairs a shop's id and name with its optional timezone setting.
 */
package com.fensaren.data.shop.model

data class TimezoneInfoShopListItemModel (
    val shop_id: String?,
    val shop_name: String?,
    val timezone_setting: TimezoneSettingModel?
)
