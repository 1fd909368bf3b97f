/*
 * Mutable tip record with type and value strings and a Long amount.
 */
package com.fensaren.data.checkout.model

data class SaveTipsInfoModel(
    var tips_type: String = "",
    var tips_value: String = "",
    var tips_amount: Long = 0L
)
