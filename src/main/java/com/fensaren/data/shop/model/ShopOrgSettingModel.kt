/*
 * Pairs custom text with optional domain settings; only the domain settings can be reassigned
 * after construction.
 */
package com.fensaren.data.shop.model

data class ShopOrgSettingModel(
    val custom_text: String?,
    var domain_setting: ShopOrgDomainSettingModel?
)
