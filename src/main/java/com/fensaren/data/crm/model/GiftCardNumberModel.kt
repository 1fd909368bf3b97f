/*
 * Wraps a single nullable card number with no default value.
 */
package com.fensaren.data.crm.model

data class GiftCardNumberModel(
    val card_number: String?
)
