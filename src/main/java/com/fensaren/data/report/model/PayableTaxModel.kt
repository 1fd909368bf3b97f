/*
 * For name "VAT" and rate "5", nameWithRate is "VAT (5%)"; a blank rate leaves just the name.
 */
package com.fensaren.data.report.model

data class PayableTaxModel(val name: String? = null, val rate: String? = null, val amount: Long? = null) {
    val nameWithRate: String
        get() = if (rate.isNullOrBlank()) name ?: "" else "${name ?: ""} ($rate%)"
}
