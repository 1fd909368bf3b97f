/*
 * Describes one report email setup: recipient addresses, a turned-on flag and a send type string.
 */
package com.fensaren.data.shop.model

data class ReportEmailSendSetting(
    val emails: List<String>?,
    val is_turn_on: Boolean?,
    val send_type: String?
)
