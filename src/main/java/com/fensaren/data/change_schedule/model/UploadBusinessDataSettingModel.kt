package com.fensaren.data.change_schedule.model

/**
 * Whether business data is uploaded for the shop.
 */
data class UploadBusinessDataSettingModel(
    val is_open: Boolean? = null
)
