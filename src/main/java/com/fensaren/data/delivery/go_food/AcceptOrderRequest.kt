/*
 * Accepts an order by running acceptOrderCoroutine for the order id on the IO dispatcher.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//接单
suspend fun DralaRelRepository.acceptOrderRequest(orderId: String): RejectModel {
    return withContext(Dispatchers.IO) { acceptOrderCoroutine(orderId) }
}
