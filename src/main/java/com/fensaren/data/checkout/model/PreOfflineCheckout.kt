package com.fensaren.data.checkout.model

/**
 * The checkout recorded before an offline (terminal) payment is confirmed.
 */
data class PreOfflineCheckout(
    val checkout_record_id: String? = null,
    val payment_record_id: String? = null,
    val is_order_closed: Boolean? = null
)
