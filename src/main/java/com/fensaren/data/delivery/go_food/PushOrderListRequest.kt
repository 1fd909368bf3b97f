/*
 * Builds a parameter map of shop id, data type and the raw result on the caller's dispatcher, then
 * sends it through pushOrderList on the IO dispatcher and returns the typed reply.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.model.BaseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pushOrderList(
    repository: DralaRelRepository,
    shopId: String,
    orderType: OrderType,
    result: Any?
): BaseModel<OrderListPushModel> {
    val paramsOfDralaRel = mutableMapOf<String, Any?>()
    paramsOfDralaRel["shop_id"] = shopId
    // Only COMPLETED is sent as "history"; every other OrderType becomes "normal".
    val dataTypeStr = if (orderType == OrderType.COMPLETED) "history" else "normal"
    paramsOfDralaRel["data_type"] = dataTypeStr
    paramsOfDralaRel["origin_data"] = result

    return withContext(Dispatchers.IO) {
        repository.api.pushOrderList(paramsOfDralaRel as Map<String, Any>)
    }
}
