/*
 * Sends the params map to pushOrderDetail on the IO dispatcher and returns the BaseModel reply
 * with an untyped payload.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pushOrderDetail(repository: DralaRelRepository, params: Map<String, Any>): BaseModel<Any> {
    return withContext(Dispatchers.IO) {
        repository.api.pushOrderDetail(params)
    }
}
