package com.fensaren.data.shop.model

import java.io.Serializable

/**
 * A special discount the shop offers: its name, whether it is a percentage or a fixed amount, and
 * its value. Serializable, since it is passed to the special discount page.
 */
data class SpecialDiscountSettingModel(
    val name: String = "",
    val type: String = "",
    val value: String = ""
) : Serializable
