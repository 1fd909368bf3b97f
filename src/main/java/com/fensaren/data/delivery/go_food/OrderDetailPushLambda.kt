package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

internal class OrderDetailPushLambda(
    private val repository: DralaRelRepository,
    private val params: Map<String, Any>
) {
    /**
     * The response payload is untyped (Any), so callers must check it themselves.
     */
    suspend operator fun invoke(): BaseModel<Any> = repository.api.pushOrderDetail(params)
}
