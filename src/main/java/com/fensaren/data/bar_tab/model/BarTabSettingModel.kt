/*
 * Holds a shop's bar tab settings: open flags, pre-auth method and amounts, and warning
 * thresholds. Every field may be null.
 */
package com.fensaren.data.bar_tab.model

data class BarTabSettingModel(
    val allow_payment_method: List<String>?,
    val default_auth_amount: Long?,
    val is_open_pre_auth: Boolean?,
    val is_open: Boolean?,
    val pre_auth_payment_method: String?,
    val shop_id: String?,
    val warning_amount: Long?,
    val warning_amount_percent: Int?
)
