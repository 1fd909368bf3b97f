/*
 * Holds gift card counts and totals for sales, reloads, refunds and redemptions, all nullable and
 * without defaults.
 */
package com.fensaren.data.change_schedule.model

data class GiftCardSummary(
    val card_sold: Long?,
    val redemption_count: Int?,
    val refund_count: Int?,
    val reload_count: Int?,
    val refund_total: Long?,
    val sales_total: Long?,
    val reload_total: Long?,
    val redemption_total: Long?
)
