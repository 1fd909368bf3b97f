package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.PreparedModel

class ReadyOrderRequest(
    private val isDelivery: Boolean,
    private val repository: DralaRelRepository,
    private val orderId: String,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): PreparedModel {
        // True goes to performWaiterAction, false to markFoodPrepared; both get the same orderId
        // and params and return a PreparedModel.
        return if (isDelivery) repository.api.performWaiterAction(orderId, params)
        else repository.api.markFoodPrepared(orderId, params)
    }
}
