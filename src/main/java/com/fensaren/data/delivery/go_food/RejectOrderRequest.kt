/*
 * Sends a typed RejectRequestModel for the given order id to rejectOrder on the IO dispatcher and
 * returns the resulting RejectModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rejectOrderRequest(repository: DralaRelRepository, orderId: String, params: RejectRequestModel): RejectModel {
    return withContext(Dispatchers.IO) {
        repository.api.rejectOrder(orderId, params)
    }
}
