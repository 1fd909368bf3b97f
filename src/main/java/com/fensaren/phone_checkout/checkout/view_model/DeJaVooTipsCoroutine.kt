package com.fensaren.phone_checkout.checkout.view_model

internal suspend fun deJaVooTipsCoroutine(model: CheckoutViewModel, updatedTips: Long) {
    val parentOrder = model.orderRepository.getParentOrderDetail(
        model.orderDetail?.id ?: "",
        model.shop?.shop_id ?: ""
    )
    // Status clear and completion below run even if this lookup fails.
    if (parentOrder.isSuccess) {
        model.checkoutRepository.orderTipsUpdate(
            updatedTips,
            parentOrder.getOrThrow().tips?.tips_list?.firstOrNull().run {
                this?.checkout_record_id ?: ""
            },
            "pax_store",
            model.shop?.shop_id ?: "",
            model.currentSeatNumber
        )
    }
    model.payStatusMessage.value = ""
    model.getCheckoutCompleted().value = true
}
