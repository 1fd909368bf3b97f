/*
 * Holds a pre-auth operation result: whether it runs asynchronously, and its payment record id.
 */
package com.fensaren.data.bar_tab.model

import com.google.gson.annotations.SerializedName

data class BarTabPreAuthOperateResp(
    @SerializedName("is_operate_async")
    val isOperateAsync: Boolean,
    @SerializedName("payment_record_id")
    val paymentRecordId: String
)
