/*
 * Describes one option used in the pay-in and pay-out lists; Gson fills isEnum from the "is_enum"
 * key.
 */
package com.fensaren.data.cash_box.model

import com.google.gson.annotations.SerializedName

data class PayInOutOptionList(
    val enum: String? = "",
    @SerializedName("is_enum")
    val isEnum: Boolean? = false,
    val name: String = ""
)
