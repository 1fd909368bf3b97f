/*
 * Groups tip configuration: an enable flag, a nullable list of ratios and nullable automatic
 * tipping settings.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * When Gson reads JSON with no "enable" key, enable still ends up false.
 */
data class TipsSetting (
    @SerializedName("enable")
    val enable: Boolean = false,
    val ratios: List<TipsSettingRatioModel>?,
    val automatic_tipping: AutomaticTippingModel?
)
