/*
 * Holds whether a shift is ongoing and the shift feature status, which Gson maps from the
 * snake_case JSON keys.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class OngoingShiftModel(
    @SerializedName("have_on_going_shift") val haveOnGoingShift: Boolean? = false,
    @SerializedName("shift_feature_status") val shiftFeatureStatus: String = ""
)
