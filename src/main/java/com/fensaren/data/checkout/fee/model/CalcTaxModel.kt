/*
 * Holds one tax's name and rate, plus mutable computed amounts kept both as Long and as
 * BigDecimal, and an exemption flag.
 */
package com.fensaren.data.checkout.fee.model

import java.math.BigDecimal

data class CalcTaxModel(
    val taxName: String = "",
    val taxRate: Double = 0.0,
    var taxAmount: Long = 0L,
    var taxAmountBigDecimal: BigDecimal = BigDecimal("0.0"),
    var cardTaxAmount: Long = 0L,
    var isExempted: Boolean = false
) {
    /**
     * Equality uses only name and rate, so two entries with the same name and rate 0.1 but
     * different amounts or exemption are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is CalcTaxModel) taxName == other.taxName && taxRate == other.taxRate else false
    }

    override fun hashCode(): Int {
        // The hash sums the hashes of the same two fields, so equal entries always hash alike.
        return taxName.hashCode() + taxRate.hashCode()
    }
}
