/*
 * Holds a sub-charge's name and rate as nullable strings, both defaulting empty.
 */
package com.fensaren.data.shop.model

data class PayChannelSubChargeModel(
    val rate: String? = "",
    val name: String? = ""
)
