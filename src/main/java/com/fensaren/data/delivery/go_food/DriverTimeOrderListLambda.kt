/*
 * Runs one booking-tracking request with string params fixed at construction.
 */
package com.fensaren.data.delivery.go_food

import okhttp3.ResponseBody

internal class DriverTimeOrderListLambda(
    private val repository: DralaRelRepository,
    private val params: Map<String, String>
) {
    /**
     * Returns the raw response body unparsed.
     */
    suspend operator fun invoke(): ResponseBody = repository.api.trackBooking(params)
}
