/*
 * Gson reads the snake_case JSON keys named below into these two properties.
 */
package com.fensaren.data.bar_tab.model

import com.google.gson.annotations.SerializedName

data class CreateBarTabResp(
    @SerializedName("is_auth_async")
    val isAuthAsync: Boolean,
    @SerializedName("payment_record_id")
    val paymentRecordId: String
)
