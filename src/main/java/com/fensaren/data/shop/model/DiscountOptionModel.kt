package com.fensaren.data.shop.model

import java.io.Serializable

/**
 * A discount option offered at checkout.
 */
data class DiscountOptionModel(
    val name: String = "",
    val type: String = "",
    val value: String = ""
) : Serializable
