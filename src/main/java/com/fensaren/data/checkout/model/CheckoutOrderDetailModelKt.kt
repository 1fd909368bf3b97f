/*
 * Helpers for checkout payments and bills: they pick the active payment info, total redeemed
 * points, build quantity and rate text, and detect two pay channels. The file also holds bill
 * status strings.
 */
@file:JvmName("CheckoutOrderDetailModelKt")

package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.PaymentInfo
import util.orFalse

/**
 * 获取支付方式相关的信息
 */
fun Payment.getPaymentInfo(): PaymentInfo? {
    // Only the exact value online selects online_payment, and every other method falls back to
    // offline_payment.
    return if (this.payment_method == "online") {
        this.online_payment
    } else {
        this.offline_payment
    }
}

fun BillModel.getPointsRedeemed(): Long {
    return this.paymentInfoList.orEmpty().map {
        // Sums over all payment infos, so 100 and 50 give 150, and a null list gives 0.
        it.pointsRedeemed
    }.fold(0L) { acc, l -> acc + l }
}

/**
 *  获取数量 单次数量
 */
fun Values.getQuantity(): Int =
    if (single_serving_quantity != null) {
        single_serving_quantity!!
    } else {
        quantity
    }

/**
 * 数量 字符串
 * 1数量 不显示 ，1数量以上 显示数量
 */
val Values.quantityString: String
    get() = if (single_serving_quantity != null) {
        // Single serving quantity overrides quantity, so 3 gives " ×3" while 1 gives empty text.
        if (single_serving_quantity!! > 1
        ) " ×$single_serving_quantity" else ""
    } else if (quantity > 1) " ×$quantity" else ""

val CalculateMethod.rate: String
    get() = if (taken_type != "fixed_amount" && value.isNotEmpty())
        "(${value.takeIf { it.isNotEmpty() } ?: "0"}%)"
    else {
        ""
    }


/**
 * Returns false when the receiver or its amount list is null, or when no entry uses either
 * channel.
 */
fun PaymentInfo?.isPaxPay(): Boolean = this?.pay_amount_infos?.any {
    it.pay_channel == "payments_hub" || it.pay_channel == "pax_store"
}.orFalse()

const val BILL_STATUS_PAID = "paid"
const val BILL_STATUS_PAYING = "paying"
const val BILL_STATUS_ONGOING = "ongoing"
const val BILL_STATUS_CREATED = "created"
