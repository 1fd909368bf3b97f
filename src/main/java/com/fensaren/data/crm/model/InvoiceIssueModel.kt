/*
 * Groups buyer taxpayer info with order and shop identifiers, all nullable.
 */
package com.fensaren.data.crm.model

data class InvoiceIssueModel(
    var buyer: TaxpayerInfoModel? = null,
    var order_id: String? = null,
    var order_type: String? = null,
    var shop_id: String? = null
)
