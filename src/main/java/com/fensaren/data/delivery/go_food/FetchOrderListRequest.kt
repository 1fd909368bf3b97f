/*
 * Passes a page URL to fetchUrl on the IO dispatcher and returns the raw response body.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

suspend fun fetchOrderList(repository: DralaRelRepository, pageUrl: String): ResponseBody {
    return withContext(Dispatchers.IO) {
        repository.api.fetchUrl(pageUrl)
    }
}
