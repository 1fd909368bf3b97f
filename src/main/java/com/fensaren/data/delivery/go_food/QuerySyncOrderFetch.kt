package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

//查询订单列表
internal suspend fun DralaRelRepository.querySyncOrderFetch(params: Map<String, String>): BaseModel<OrderListPushModel> =
    api.queryOrderList(params)
