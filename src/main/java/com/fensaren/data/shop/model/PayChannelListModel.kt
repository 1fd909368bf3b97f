/*
 * Models one channel's settings; is_enum, is_open and is_debit_enabled are read through explicit
 * Gson key names.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * isDebit is the only mutable property, so it can be changed after the object is built.
 */
data class PayChannelListModel(
    val id: String = "",
    val enum: String? = "",
    val method_enum: String? = "",
    @SerializedName("is_enum")
    val isEnum: Boolean? = false,
    @SerializedName("is_open")
    val is_open: Boolean = false,
    val name: String = "",
    val sub_charge: PayChannelSubChargeModel? = null,
    @SerializedName("is_debit_enabled")
    val isDebitEnabled: Boolean = false,
    var isDebit: Boolean = false,
    val assignChannel: Boolean = false
)
