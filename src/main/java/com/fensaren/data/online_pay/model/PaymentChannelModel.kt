/*
 * Describes one payment channel; only methodId has a Gson rename, so the other properties read
 * JSON keys spelled as named.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class PaymentChannelModel(
    val icon: String? = "",
    val languageCode: String? = "",
    val logo: String? = "",
    @SerializedName("method_id")
    val methodId: String? = "",
    val name: String? = "",
    val platform: String? = ""
)
