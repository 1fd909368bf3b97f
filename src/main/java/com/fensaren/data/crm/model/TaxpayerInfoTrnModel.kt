package com.fensaren.data.crm.model

/**
 * Both fields are nullable, so either may be absent on its own.
 */
data class TaxpayerInfoTrnModel(
    var number: String? = null,
    var tax_type: String? = null
)
