/*
 * A list of email send settings, with its language and shop id.
 */
package com.fensaren.data.report.model

data class MultiEmailSendSettingModel(
    val data: List<EmailSendSettingModel>? = null,
    val language: String? = null,
    val shop_id: String? = null
)
