package com.fensaren.data.shop.model

/**
 * Which features the shop has switched on; a missing flag counts as off.
 */
data class FeatureSettingModel(
    var printer: Boolean? = null,
    var cash_drawer: Boolean? = null,
    var fare_v2: Boolean? = null,
    var table: Boolean? = null,
    var report: Boolean? = null
)
