/*
 * Holds one shop's data; only location defaults to null, so every other field must be passed
 * explicitly.
 */
package com.fensaren.data.shop.model

data class SupplierShopsItemModel(
    val location: LocationModel? = null,
    val name: String?,
    val provide_services: List<String>?,
    val setting: ShopSettingInfoModel?,
    val shop_id: String?,
    val timezone_setting: TimezoneSettingModel?
)
