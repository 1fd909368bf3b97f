package com.fensaren.phone_common.order.model

/** A call-waiter request pushed to the shop: the shop (biz) it came for. */
data class CallServiceEventModel(val biz_id: String)
