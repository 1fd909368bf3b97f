/*
 * Null-tolerant helpers on order detail models. They sum dish tax amounts into a Long, treating a
 * missing model, list or amount as zero. They also select the online or offline payment record
 * according to the payment method.
 */
package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PaymentInfo
import com.fensaren.data.order.model.detail_v2.TaxModel

fun List<TaxModel>?.getDishTotalTax() : Long{
    var total = 0L
    this?.forEach {
         total += it.amount ?: 0L
    }
    return total
}


/**
 * Delegates to the list version, so a null model or null dishes_taxes returns 0.
 */
fun OrderDetailFareModel?.getDishTotalTax() : Long{
    return this?.dishes_taxes.getDishTotalTax()
}


/**
 * Taxes [120, null, 30] sum to 150, and a null Fare or list gives 0.
 */
fun Fare?.getDishTotalTax() : Long{
    return this?.dishes_taxes?.sumOf { it.amount ?: 0L } ?: 0L
}


/**
 * Any method other than "online", including a null model or method, takes the offline branch,
 * which itself yields null when payment is missing.
 */
fun OrderDetailModel?.getPayment(): PaymentInfo? {
    return if (this?.payment?.payment_method == payment_method_online_request) {
        this?.payment?.online_payment
    } else
        this?.payment?.offline_payment
}
