/*
 * One tipped order row. Every field is nullable, amounts are Double, and the ratio and timestamps
 * stay as raw strings.
 */
package com.fensaren.data.change_schedule.model

data class TipsItemInfo(
    val order_id: String?,
    val table_number: String?,
    val meal_number: String?,
    val payment_method: String?,
    val currency: String?,
    val checkout_amount: Double?,
    val tips_amount: Double?,
    val tips_ratio: String?,
    val checkout_at: String?,
    val last_modified_at: String?
)
