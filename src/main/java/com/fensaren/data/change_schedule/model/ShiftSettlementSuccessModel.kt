package com.fensaren.data.change_schedule.model

/**
 * Holds an upload record id and a file URL string; either may be null.
 */
data class ShiftSettlementSuccessModel(
    val business_data_upload_record_id: String?,
    val business_data_file_url: String?
)
