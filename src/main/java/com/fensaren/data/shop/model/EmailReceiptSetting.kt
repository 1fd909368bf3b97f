/*
 * Settings for sending receipts by email.
 */
package com.fensaren.data.shop.model

/**
 * Both fields are nullable, including the suffix list.
 */
data class EmailReceiptSetting(
    val enable: Boolean?,
    val quickly_enter_email_suffix: List<String>?
)
