/*
 * Invoice request values kept Serializable; platform must be passed, while other fields default to
 * empty strings or false.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class InvoiceRequestModel(
    var platform: String?,
    val checkout_record_id: String? = "",
    var customer_id: String? = "",
    var order_id: String? = "",
    var order_type: String? = "",
    var status: String? = "",
    var isSetupInvoicingInfoConfiguration: Boolean? = false
): Serializable
