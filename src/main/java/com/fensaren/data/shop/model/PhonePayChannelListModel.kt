/*
 * Describes one phone payment channel: open flag, name, enum codes and an optional sub-charge.
 */
package com.fensaren.data.shop.model

data class PhonePayChannelListModel(
    val is_enum: Boolean = false,
    val is_open: Boolean,
    val name: String,
    val `enum` : String? = "",
    val method_enum: String? = "",
    val sub_charge: PayChannelSubChargeModel? = null
)
