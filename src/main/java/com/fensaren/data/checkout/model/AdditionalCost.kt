/*
 * Models an extra cost: a Long amount, a name, an optional tax and a calculation method that Gson
 * reads from the cal_method key.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

data class AdditionalCost(
    var amount: Long = 0,
    var name: String = "",
    @SerializedName("cal_method") var calculateMethod: CalculateMethod = CalculateMethod(),
    val tax: TaxModel? = null
)
