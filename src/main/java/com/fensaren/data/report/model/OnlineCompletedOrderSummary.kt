/*
 * An order count and an amount total, each nullable with a null default.
 */
package com.fensaren.data.report.model

data class OnlineCompletedOrderSummary(val order_total: Int? = null, val amount_total: Long? = null)
