/*
 * Mutable fee entry with required amount and name; enum and subCharge may be null but default to
 * empty strings.
 */
package com.fensaren.data.order.model

data class CommissionFeeModel(
    var amount: Long,
    var name: String,
    var enum: String? = "",
    var subCharge: String? = ""
)
