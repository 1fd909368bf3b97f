/*
 * Frequency limit read via Gson from max_count and time_window, both null when absent.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class FrequencyLimit(
    @SerializedName("max_count")
    val maxCount: Int? = null,
    @SerializedName("time_window")
    val timeWindow: Long? = null
)
