/*
 * Pairs a shop_id with nested display settings, both defaulted.
 */
package com.fensaren.data.cds.model

data class CDSNetModel(
    var shop_id: String = "",
    var display_setting: CDSDisplaySettingModel = CDSDisplaySettingModel()
)
