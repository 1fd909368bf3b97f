/*
 * Invoice request: three strings default to empty, while the customer must always be supplied.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class IsraelInvoiceCreateModel(
    val checkout_record_id: String = "",
    val order_id: String = "",
    val type: String = "",
    val customer:IsraelInvoiceCreateCustomerModel
)
