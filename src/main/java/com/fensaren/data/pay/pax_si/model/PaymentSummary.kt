/*
 * Pairs a nullable amount with a nullable payment count.
 */
package com.fensaren.data.pay.pax_si.model

data class PaymentSummary(
    val amount: Int?,
    val count: Int?,
)
