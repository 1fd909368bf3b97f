/*
 * Gson model of an upgrade popup reply: hit flag plus optional rule.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class UpgradePopupModel(
    @SerializedName("is_hit")
    val isHit: Boolean? = null,
    val rule: UpgradePopupRule? = null,
)
