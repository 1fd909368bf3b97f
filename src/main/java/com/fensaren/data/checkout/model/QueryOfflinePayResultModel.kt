/*
 * Holds the Gson-parsed answer to an offline payment result query, mapping snake_case JSON keys
 * onto nullable fields. Callers read the raw status string through the two checks in the class,
 * and judge order completion with the extension below.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * 支付结果查询接口
 */
data class QueryOfflinePayResultModel(
    /**
     * 支付记录id
     */
    @SerializedName("payment_record_id") val paymentRecordId: String?,
    /**
     * 支付失败原因
     */
    @SerializedName("failed_reason") val failedReason: String?,

    /**
     * 支付状态
     * WAIT_PAY待支付
     * PAID_FINISH支付成功
     */
    val status: String?,
    /**
     * 支付金额
     */
    val amount: Long?,
    /**
     * 货币类型
     */
    val currency: String?,
    /**
     * checkout流程记录id
     */
    @SerializedName("checkout_record_id") val checkoutRecordId: String?,
    /**
     * 支付渠道
     */
    @SerializedName("payment_channel") val paymentChannel: String?,
    @SerializedName("payment_sub_channel") val paymentSubChannel: String?,
    @SerializedName("payment_form") val paymentForm: String?,

    /**
     * 外部支付渠道
     */
    @SerializedName("external_channel") val externalChannel: String?,

    /**
     * 支付时间
     */
    @SerializedName("payment_time") val paymentTime: Long?,

    /**
     * 外部支付流水号
     */
    @SerializedName("external_payment_id") val externalPaymentId: String?,

    /**
     * 是否关单
     */
    @SerializedName("is_order_closed") val isOrderClosed: Boolean?,

    @SerializedName("order_paid_status") val orderPaidStatus: String = "",
) {
    /**
     * Exact, case-sensitive match, so a null status, a failure or any other value gives false.
     */
    fun isPaySuccess(): Boolean {
        return status == "PAID_FINISH"
    }

    /**
     * A null status also gives false here, so a result can be neither waiting nor successful.
     */
    fun isWaitPay(): Boolean {
        return status == "WAIT_PAY"
    }
}

/**
 * True when the order paid status is exactly "paid" or the order is closed; a null isOrderClosed
 * counts as open.
 */
fun QueryOfflinePayResultModel.isFullyPaid(): Boolean =
    orderPaidStatus == "paid" || isOrderClosed == true
