package com.fensaren.data.change_schedule.model

/**
 * The external attendance system a staff member is linked to, if any.
 */
data class AttendanceStatusExternalModel(
    val platform: String? = null,
    val external_id: String? = null
)
