/*
 * Holds a pay-at-cashier flag and, for bank cards and scan codes alike, one chosen platform next
 * to its list of available platforms; every field may be null.
 */
package com.fensaren.data.shop.model

data class KioskPaymentSetting(
    val accept_pay_at_cashier: Boolean?,
    val bank_card_available_platforms: List<String>?,
    val bank_card_platform: String?,
    val scan_code_available_platforms: List<String>?,
    val scan_code_platform: String?
)
