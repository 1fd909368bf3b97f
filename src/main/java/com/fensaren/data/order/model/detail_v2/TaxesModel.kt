/*
 * Holds one tax line with nullable amounts, Serializable so it can travel as a whole, and builds
 * its display label.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class TaxesModel(
    val amount: Long?,
    val amount_without_exempt: Long?,
    val exempt_amount: Long?,
    val is_discounted: Boolean?,
    val name: String?,
    val payable_amount: Long?,
    val rate: String?,
    val taxable_amount: Long?,
    val taxable_amount_pre_discount: Long?,
    val count: Int?
) : Serializable {


    fun getNameWithRate(): String {
        // Name "VAT" with rate "13" gives "VAT(13%)"; a null or empty rate gives "VAT(0%)"; a null
        // name prints as "null".
        return  "${name}(${if (rate.isNullOrEmpty()) 0 else rate}%)"
    }
}
