/*
 * Holds a view model and an order id so that invoke fetches that order's detail and returns the
 * Result unchanged.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import kotlin.Result

class OrderAsyncFetch constructor(
    val model : ParentOrderDetailViewModel,
    val orderId : String
) {
    suspend fun invoke() : Result<PhoneParentOrderDetailModel>{
        return model.getOrderDetail(orderId)
    }
}
