/*
 * Immutable push settings for reports; every field is nullable and has no default, so each must be
 * passed.
 */
package com.fensaren.data.shop.model

data class ReportPushSetting(
    val email: String?,
    val email_send_settings: List<EmailSendSetting>?,
    val push_rule: String?
)
