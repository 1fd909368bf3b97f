/*
 * Customer details for an invoice request; every field defaults to an empty string, not null.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class IsraelInvoiceCreateCustomerModel(
    val address: String = "",
    val name: String = "",
    val phone: String = "",
    val tax_id: String = ""
)
