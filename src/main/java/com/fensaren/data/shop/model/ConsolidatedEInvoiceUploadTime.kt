/*
 * Pairs a nullable enable flag with a nullable time configuration.
 */
package com.fensaren.data.shop.model

data class ConsolidatedEInvoiceUploadTime(
    val enable: Boolean?,
    val time_configuration: TimeConfiguration?,
)
