/*
 * Groups an organization's domain strings; every property is nullable and mutable, and defaults to
 * an empty string.
 */
package com.fensaren.data.shop.model

data class ShopOrgDomainSettingModel(
    var applet_domain: String? = "",
    var back_office_domain: String? = "",
    var main_domain: String? = "",
    var online_ordering_domain: String? = "",
    var order_qr_domain: String? = "",
    var short_url_domain: String? = ""
)
