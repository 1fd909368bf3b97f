/*
 * Gift card details; each field defaults to null, and status, card_number and card_type stay
 * reassignable.
 */
package com.fensaren.data.crm.model

data class GiftCardDetailModel(
    var status: String? = null,
    val activate_time: Long? = null,
    val balance: Long? = null,
    var card_number: String? = null,
    var card_type: String? = null,
    val is_can_sales: Boolean? = null,
    val is_exists: Boolean? = null
)
