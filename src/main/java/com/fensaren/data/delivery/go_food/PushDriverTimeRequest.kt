/*
 * Sends params1 to updateDriverArrival on the IO dispatcher and returns the BaseModel reply, whose
 * payload is untyped.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pushDriverTime(repository: DralaRelRepository, params1: Map<String, Any>): BaseModel<Any> {
    return withContext(Dispatchers.IO) {
        repository.api.updateDriverArrival(params1)
    }
}
