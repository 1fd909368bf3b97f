/*
 * Carries the outcome of an offline checkout payment as Gson-mapped fields covering amounts,
 * channels, identifiers, status, points and failure details, with an extension property that reads
 * full payment from the order status.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class CheckoutOfflinePayResultModel(
    val amount: Long?,
    val checkout_record_id: String? = "",
    val currency: String?="",
    val external_channel: String? = "",
    val external_payment_id: String? = "",
    val is_order_closed: Boolean? = false,
    val is_bill_closed: Boolean? = false,
    val is_sync: Boolean = false,
    val payment_channel: String? = "",
    val payment_sub_channel: String? = "",
    val payment_form: String? = "",
    val payment_id: String = "",
    val payment_record_id: String = "",
    val payment_no: String? = "",
    val payment_time: Long? = 0L,
    val payment_status: String?,
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),
    val failed_reason: String?,
    val terminal_invoice_number: String? = "",
    var reward_points: Long? = null,
    val current_points: Long? = null,
    val redeemed_points: Long? = null,
    /** 是否全款已付清以订单 order_paid_status 为准。 */
    @SerializedName("order_paid_status") val orderPaidStatus: String = "",
    @SerializedName("third_party_response") val thirdPartyResponse: ThirdPartyResponseModel? = null,
)

/**
 * The check is exact and case-sensitive, so "paid" gives true, while "PAID", "partial" or the
 * empty default all give false.
 */
val CheckoutOfflinePayResultModel.isFullyPaid: Boolean
    get() = orderPaidStatus == "paid"
