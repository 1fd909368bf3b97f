/*
 * Flags that say which electronic invoicing features are switched on.
 */
package com.fensaren.data.shop.model

/**
 * Every flag is nullable; isIsraelInvoice reads only enable.
 */
data class EInvoiceSettingConfigurationModel(
    val enable: Boolean?,
    val qr_code_invoicing: Boolean?,
    val self_service_invoicing: Boolean?,
    val support_invoicing_for_delivery_platform_order: Boolean?
)
