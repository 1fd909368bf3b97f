/*
 * Gson model of one upgrade popup rule. Snake_case JSON keys map to camelCase fields, and every
 * field is nullable with a null default, so absent keys stay null.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class UpgradePopupRule(
    @SerializedName("button_event")
    val buttonEvent: String? = null,
    @SerializedName("button_link")
    val buttonLink: String? = null,
    @SerializedName("button_text")
    val buttonText: String? = null,
    @SerializedName("can_close")
    val canClose: Boolean? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("popup_text")
    val popupText: String? = null,
    @SerializedName("frequency_limit")
    val frequencyLimit: FrequencyLimit? = null,
)
