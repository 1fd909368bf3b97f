package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuerySyncOrderRequest(
    private val repository: DralaRelRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<OrderListPushModel> {
        // withContext(Dispatchers.IO) runs the call on the IO dispatcher and suspends until it
        // returns; the other wrappers here stay on the caller's context.
        return withContext(Dispatchers.IO) {
            repository.api.queryOrderList(params)
        }
    }
}
