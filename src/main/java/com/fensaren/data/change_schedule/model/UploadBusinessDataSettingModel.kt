package com.fensaren.data.change_schedule.model

/**
 * Where and how the shop's business data is uploaded; the same shape as the operate setting's
 * upload_business_data_setting.
 */
data class UploadBusinessDataSettingModel(
    val business_data_type: String? = null,
    val host: String? = null,
    val is_upload_business_data: Boolean? = null,
    val merchant_id: String? = null,
    val password: String? = null,
    val port: Int? = null,
    val protocol: String? = null,
    val username: String? = null
)
