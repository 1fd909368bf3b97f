/*
 * Pairs a nullable id and status, both mutable and defaulting to null.
 */
package com.fensaren.data.crm.model

data class InvoiceInfoModel(
    var id: String? = null,
    var status: String? = null
)
