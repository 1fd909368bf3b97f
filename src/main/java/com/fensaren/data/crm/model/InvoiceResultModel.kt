/*
 * Holds two nullable invoice flags that default to false and can be passed around as a
 * Serializable.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred
import java.io.Serializable

@StabilityInferred(parameters = 0)
data class InvoiceResultModel(
    var isPrintDirectly: Boolean? = false,
    var isInvoiceSuccess: Boolean? = false
) : Serializable
