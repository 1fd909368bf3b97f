/*
 * Describes one extra cost on a split checkout. The JSON key cal_method fills callMethod; the
 * other properties use their JSON names as they stand.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.TaxModel
import com.google.gson.annotations.SerializedName

data class CheckoutSplitAdditionalCostModel(
    val name: String? = null,
    val amount: Long? = null,
    @SerializedName("cal_method") val callMethod: CalculateMethod? = null,
    val tax: TaxModel? = null,
    val added_name: String? = null,
    val describe: String? = null,
)
