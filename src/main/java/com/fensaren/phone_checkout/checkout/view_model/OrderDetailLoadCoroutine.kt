/*
 * Suspending wrapper that delegates order loading to the view model.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal suspend fun orderDetailLoadCoroutine(model: CheckoutViewModel, order_id: String) {
    model.getOrderDetail(order_id)
}
