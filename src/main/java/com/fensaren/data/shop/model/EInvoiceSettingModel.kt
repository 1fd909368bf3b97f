/*
 * Pairs an invoicing platform name with its feature flags and its invoicing info.
 */
package com.fensaren.data.shop.model

/**
 * Both nested settings default to null, so a model can be built from the platform alone.
 */
data class EInvoiceSettingModel(
    val platform: String?,
    val invoicing_configuration: EInvoiceSettingConfigurationModel? = null,
    val invoicing_info_configuration: InvoicingInfoConfigurationModel? = null
)
