/*
 * Gson fills edcType from the JSON key edc_type; every other property maps by its own name.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class PayChannelItemModel (
    val pay_channel: String = "",
    val sub_channel: String? = "",
    val is_open: Boolean? = false,
    val is_third_party: Boolean? = false,
    @SerializedName("edc_type")
    val edcType: String? = ""
)
