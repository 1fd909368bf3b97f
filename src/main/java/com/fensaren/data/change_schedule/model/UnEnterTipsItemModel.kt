package com.fensaren.data.change_schedule.model

/**
 * A checkout whose tips are not entered yet. third_party_payment_list names the payment channels
 * used, which decide whether tips may be edited.
 */
data class UnEnterTipsItemModel(
    val checkout_record_id: String? = null,
    val third_party_payment_list: List<String>? = null
)
