/*
 * Groups invoicing configuration, invoicing info configuration and platform; each may be null.
 */
package com.fensaren.data.shop.model

data class EInvoiceSetting(
    val invoicing_configuration: InvoicingConfiguration?,
    val invoicing_info_configuration: InvoicingInfoConfiguration?,
    val platform: String?
)
