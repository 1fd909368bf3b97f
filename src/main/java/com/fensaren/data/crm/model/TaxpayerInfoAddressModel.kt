/*
 * Mutable, serializable taxpayer address; every field starts null, so address_line needs a new
 * list before any line is added.
 */
package com.fensaren.data.crm.model

import androidx.compose.runtime.internal.StabilityInferred
import java.io.Serializable

@StabilityInferred(parameters = 0)
data class TaxpayerInfoAddressModel(
    var address_line: MutableList<String>? = null,
    var city: String? = null,
    var country: String? = null,
    var postcode: String? = null,
    var state: String? = null
) : Serializable
