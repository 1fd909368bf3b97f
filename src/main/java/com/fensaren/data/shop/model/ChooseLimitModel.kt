/*
 * Gson maps the max_choose and min_choose JSON keys onto non-null integer bounds.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class ChooseLimitModel(
    @SerializedName("max_choose")
    val maxChoose: Int,
    @SerializedName("min_choose")
    val minChoose: Int,
)
