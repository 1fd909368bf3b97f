/*
 * Pairs one tax registration number with its tax type.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class TaxpayerInfoTrnModel(
    var number: String? = null,
    var tax_type: String? = null
) : Serializable
