/*
 * Holds the order's user: text fields default to empty, the count to zero and the address to null.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailUser(
    var device_id: String? = "",
    var name: String? = "",
    var remark: String? = "",
    var today_order_count: Int? = 0,
    var user_id: String? = "",
    var address: OrderDetailAddress? = null
)
