/*
 * Hands the shop id, version and order id to requestOrderDetailAndPush.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

//刷新当前订单详情
internal suspend fun DralaRelRepository.querySyncOrderPush(shopId: String, model: DeliveryPushOrderIdModel) {
    // Missing fields default to version 0 and an empty order id.
    requestOrderDetailAndPush(shopId, model.version ?: 0, model.order_id ?: "")
}
