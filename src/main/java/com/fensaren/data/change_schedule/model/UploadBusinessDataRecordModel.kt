package com.fensaren.data.change_schedule.model

/**
 * One upload of business data and its file.
 */
data class UploadBusinessDataRecordModel(
    val business_data_upload_record_id: String? = null,
    val business_data_file_url: String? = null,
    val status: String? = null,
    val create_at: Long? = null
)
