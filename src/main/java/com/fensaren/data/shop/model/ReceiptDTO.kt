/*
 * Carries a receipt's name and whether it is open; both are nullable.
 */
package com.fensaren.data.shop.model

data class ReceiptDTO(
    val is_open: Boolean?,
    val name: String?
)
