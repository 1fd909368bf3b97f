/*
 * Forwards the shop id and the pushed order id to requestDriverTimeAndPush.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

//按订单号请求并推送
internal suspend fun DralaRelRepository.pushOrderListByOrderId(shopId: String, model: DeliveryPushOrderIdModel) {

    // A null order_id becomes an empty string.
    requestDriverTimeAndPush(shopId, model.order_id ?: "")
}
