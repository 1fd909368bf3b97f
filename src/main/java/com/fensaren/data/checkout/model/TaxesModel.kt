package com.fensaren.data.checkout.model

import java.io.Serializable

/**
 * No field has a default, so each must be passed; rate "7" gives nameWithRate "VAT(7%)" for name
 * "VAT".
 */
data class TaxesModel(
    val amount : Long?,
    val exempt_amount : Long?,
    val is_discounted : Boolean?,
    val name : String?,
    val payable_amount : Long?,
    val rate : String?,
    val taxable_amount : Long?,
    val taxable_amount_pre_discount : Long?
) : Serializable {
    // Tax name followed by its rate in percent, "0" when no rate is set
    val nameWithRate: String
        get() = "$name(${rate.orEmpty().ifEmpty { "0" }}%)"
}
