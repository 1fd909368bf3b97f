/*
 * Runs getOrder for one order id on the IO dispatcher, returning the raw response body unparsed.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

suspend fun fetchOrderDetail(repository: DralaRelRepository, orderId: String): ResponseBody {
    return withContext(Dispatchers.IO) {
        repository.api.getOrder(orderId)
    }
}
