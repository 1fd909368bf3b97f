/*
 * Forwards the shop id, version and order id to requestOrderDetailAndPush, like
 * querySyncOrderPush; nulls become 0 and an empty string.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

//刷新当前订单详情并推送
internal suspend fun DralaRelRepository.requestAndPushOrderListPush(shopId: String, model: DeliveryPushOrderIdModel) {
    requestOrderDetailAndPush(
        shopId,
        model.version ?: 0,
        model.order_id ?: ""
    )
}
