/*
 * Rejects an order by forwarding its ID and reject body to the service.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectRequestModel

suspend fun DralaRelRepository.rejectOrderCoroutine(orderId: String, model: RejectRequestModel) = api.rejectOrder(
    orderId, model
)
