/*
 * Cash, third-party and non-cash tip amounts, their total and the gratuity.
 */
package com.fensaren.data.report.model

data class InStoreTipsReportModel(
    val cash_tips: Long? = null,
    val third_party_payment: Long? = null,
    val non_cash: Long? = null,
    val tips_total: Long? = null,
    val gratuity: Long? = null
)
