/*
 * Order count and amount total; both are nullable and default to null.
 */
package com.fensaren.data.report.model

data class OnlineOngoingSummary(val order_total: Int? = null, val amount_total: Long? = null)
