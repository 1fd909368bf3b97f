/*
 * Bundles invoicing flags with a ConsolidatedEInvoiceUploadTime and an IntegrationAccount; no
 * field has a default, so each must be passed, even as null.
 */
package com.fensaren.data.shop.model

data class InvoicingConfiguration(
    val consolidated_e_invoice_upload_time: ConsolidatedEInvoiceUploadTime?,
    val enable: Boolean?,
    val integration_account: IntegrationAccount?,
    val qr_code_invoicing: Boolean?,
    val self_service_invoicing: Boolean?,
    val support_invoicing_for_delivery_platform_order: Boolean?,
)
