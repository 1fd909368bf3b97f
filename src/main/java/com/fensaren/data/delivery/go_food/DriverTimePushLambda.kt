/*
 * Sends one driver-arrival update through updateDriverArrival, using string params fixed at
 * construction, and returns its BaseModel result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

internal class DriverTimePushLambda(
    private val repository: DralaRelRepository,
    private val params: Map<String, String>
) {
    suspend operator fun invoke(): BaseModel<Any> = repository.api.updateDriverArrival(params)
}
