package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

internal class OrderListPushLambda(
    private val repository: DralaRelRepository,
    private val params: Map<String, Any>
) {
    /**
     * The result wraps an OrderListPushModel rather than Any.
     */
    suspend operator fun invoke(): BaseModel<OrderListPushModel> = repository.api.pushOrderList(params)
}
