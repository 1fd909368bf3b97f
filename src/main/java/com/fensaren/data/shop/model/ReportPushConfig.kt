/*
 * Ties a shop_id to report delivery: an email, a language, a daily sending flag and a list of
 * ReportEmailSendSetting entries.
 */
package com.fensaren.data.shop.model

data class ReportPushConfig(
    val email: String?,
    val email_send_settings: List<ReportEmailSendSetting>?,
    val language: String?,
    val send_every_day: Boolean?,
    val shop_id: String?
)
