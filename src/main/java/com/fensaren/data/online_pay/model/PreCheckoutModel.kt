/*
 * Holds a pre-checkout response that Gson maps from JSON: the pre-checkout and checkout record
 * ids, the amounts as Long values, and any dishes reported in error.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.ErrorDishesItemsModel

data class PreCheckoutModel(
    @SerializedName("error_dishes_items") val errorDishesItems: List<ErrorDishesItemsModel>? = listOf(),
    @SerializedName("pre_checkout_record_id") val preCheckoutRecordId: String = "",
    @SerializedName("checkout_record_id") val checkoutRecordId: String = "",
    var amount: Long? = 0,
    @SerializedName("pay_amount") var onceAmount: Long? = 0,
    val is_abnormal: Boolean = false,
    @SerializedName("tips_amount") var tipsAmount: Long? = 0,
    @SerializedName("commission_fee_amount") var commissionFeeAmount: Long? = 0,
    @SerializedName("commission_fee_name") val commissionFeeName: String? = "",
)
