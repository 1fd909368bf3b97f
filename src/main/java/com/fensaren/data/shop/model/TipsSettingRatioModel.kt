package com.fensaren.data.shop.model

/**
 * One suggested tip ratio, as a string such as "15".
 */
data class TipsSettingRatioModel(
    val ratio: String = ""
)
