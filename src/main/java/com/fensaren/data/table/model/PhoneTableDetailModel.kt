package com.fensaren.data.table.model

import com.fensaren.data.checkout.model.Employee
import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail_v2.OrderDetailFlag
import com.fensaren.data.order.model.detail.Merchant
import com.fensaren.data.order.model.detail.Payment
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.TableInfo
import com.fensaren.data.order.model.detail.Times
import com.fensaren.data.order.model.detail_v2.QuantityModel

/**
 * 手机下单详情
 */
data class PhoneTableDetailModel (
    val country: String?,
    val fare: Fare?,
    val his_sub_orders: List<PhoneSubOrderDetailModel>?,
    var id: String?,
    val merchant: Merchant?,
    val new_sub_orders: List<PhoneSubOrderDetailModel>?,
    val order_by: String?,
    val payment: Payment?,
    val status: String?,
    val table: TableInfo?,
    val times: Times?,
    val type: String?,
    val employee: Employee?,
    val flag: OrderDetailFlag?,
    val pick_up_code: String?,
    val quantity: QuantityModel? = null,
)
