/*
 * Carries one checkout record's tip edit; only amount is mutable, and Serializable lets it travel
 * whole.
 */
package com.fensaren.phone_common.settlement.model

import com.fensaren.data.change_schedule.model.RecordsModel
import java.io.Serializable

data class EditTipsModel(
    val checkoutRecordId: String,
    val paymentMethod: String,
    var amount: Long,
    val checkoutAmount: Long,
    val checkoutTime: Long,
    val recordsModel: RecordsModel
): Serializable
