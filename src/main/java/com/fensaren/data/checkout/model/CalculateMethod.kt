/*
 * Holds calculation settings as strings, plus optional taxability and tax; Serializable for Java
 * serialization.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.TaxModel
import java.io.Serializable

data class CalculateMethod(
    var taken_type: String="",
    var value: String="",
    var is_taxable: Boolean? = null,
    var tax: TaxModel? = null,
    var round_unit: String = ""
):Serializable
