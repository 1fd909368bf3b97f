/*
 * Marks an order accepted by forwarding its ID to the service.
 */
package com.fensaren.data.delivery.go_food

suspend fun DralaRelRepository.acceptOrderCoroutine(orderId: String) = api.markOrderAccepted(
    orderId
)
