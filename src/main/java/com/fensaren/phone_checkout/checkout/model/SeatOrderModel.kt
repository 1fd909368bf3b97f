package com.fensaren.phone_checkout.checkout.model

import com.fensaren.data.checkout.model.totalAmount

fun SeatOrderModel.getTemporaryChargeFee(): Long {
    return temporaryChargeList.totalAmount()
}

/**
 * Deselecting yields 0 without touching packageFee, so reselecting restores the stored fee.
 */
fun SeatOrderModel.getPackageFeeBySelectedStatus(): Long {
    return if (isSelectedPackageFee.value) {
        packageFee
    } else {
        0L
    }
}

/**
 * Clears info, amount and rate together.
 */
fun SeatOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0
    currentOrderDiscountRate = 0.0
}

fun SeatOrderModel.resetTips() {
    tipsAmount.value = 0
    tipsType = null
    tipsValue = null
}
