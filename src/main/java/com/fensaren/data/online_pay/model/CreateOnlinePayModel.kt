/*
 * Carries four nullable string fields that Gson fills from snake_case JSON keys, each defaulting
 * to an empty string.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class CreateOnlinePayModel(
    @SerializedName("other_value")
    val otherValue: String? = "",
    @SerializedName("payment_id")
    val paymentId: String? = "",
    @SerializedName("return_type")
    val returnType: String? = "",
    @SerializedName("return_value")
    val returnValue: String? = "",
)
