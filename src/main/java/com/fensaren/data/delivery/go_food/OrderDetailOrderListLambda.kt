package com.fensaren.data.delivery.go_food

import okhttp3.ResponseBody

internal class OrderDetailOrderListLambda(
    private val repository: DralaRelRepository,
    private val orderId: String
) {
    /**
     * Raw body for one orderId; the caller is responsible for closing it.
     */
    suspend operator fun invoke(): ResponseBody = repository.api.getOrder(orderId)
}
