/*
 * Maps an order detail's status fields to an operation step and a visibility flag.
 */
@file:JvmName("OrderDetailV4Kt")

package com.fensaren.data.order.model.detail_v4

// Operation step of an ongoing, paid order; -1 when no step applies.
fun OrderDetailV4.orderOperationStep(): Int {
    if (orderStatus != "ongoing" || paidStatus != "paid") return -1

    // Ready gives 6 while assigning, 7 while delivering, else 5.
    return when (mealPrepareStatus) {
        "preparing" -> 4
        "ready" -> if (fulfillmentStatus == "assigning") 6 else if (fulfillmentStatus == "delivering") 7 else 5
        "out_of_delivery" -> 7
        else -> -1
    }
}

/**
 * True exactly when orderOperationStep returns other than -1.
 */
fun OrderDetailV4.showOrderOperation(): Boolean =
    orderStatus == "ongoing" && paidStatus == "paid" && (mealPrepareStatus == "preparing" || mealPrepareStatus == "ready" || mealPrepareStatus == "out_of_delivery")
