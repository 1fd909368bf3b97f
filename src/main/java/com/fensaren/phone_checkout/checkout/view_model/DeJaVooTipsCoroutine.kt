/*
 * Records an updated tip amount against the current order, then closes out checkout. The parent
 * order is fetched first, and the tip goes to the checkout record of its first tips_list entry,
 * with an empty id if there is none. Status clearing and completion run whether or not either
 * request succeeds.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R

internal suspend fun deJaVooTipsCoroutine(model: CheckoutViewModel, updatedTips: Long) {
    val parentOrder = model.orderRepository.getParentOrderDetail(
        model.orderDetail?.id ?: "",
        model.shop?.shop_id ?: ""
    )
    if (parentOrder.isSuccess) {
        model.checkoutRepository.orderTipsUpdate(
            updatedTips,
            parentOrder.getOrThrow().tips?.tips_list?.firstOrNull().run {
                this?.checkout_record_id ?: ""
            },
            "pax_store",
            model.shop?.shop_id ?: "",
            model.currentSeatNumber
        ).onFailure { ToastUtils.showShort(R.string.common_fail) }
    }
    // These run after the suspend calls return, so completion is flagged only once the update
    // attempt has finished.
    model.payStatusMessage.value = ""
    model.getCheckoutCompleted().value = true
}
