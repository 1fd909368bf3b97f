/*
 * Nullable payment identifiers; implementing Serializable lets instances go through Java object
 * serialization.
 */
package com.fensaren.data.change_schedule.model

import java.io.Serializable

data class PaymentInfoModel(
    val external_channel: String?,
    val pay_channel: String?,
    val payment_no: String?
): Serializable
