/*
 * Runs trackBooking with the given params on the IO dispatcher and returns its raw, unparsed
 * response body.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

suspend fun fetchDriverTime(repository: DralaRelRepository, params: Map<String, Any>): ResponseBody {
    return withContext(Dispatchers.IO) {
        repository.api.trackBooking(params)
    }
}
