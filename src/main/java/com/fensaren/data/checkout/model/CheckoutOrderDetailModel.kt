/*
 * Holds the checkout view of one order as read from JSON through Gson: its bills, create and
 * update times, customer, fare, tips, table, order type, staff and kitchen state. Properties with
 * SerializedName take that JSON key, and the rest have no explicit key.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsModel

data class
/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson can
 * use. Keys absent from the JSON then keep these defaults.
 */
CheckoutOrderDetailModel(
    @SerializedName("bill_list")
    val billList: List<BillModel>? = null,

    @SerializedName("create_at")
    var createAt: Long = 0,

    @SerializedName("update_at")
    var updateAt: Long = 0,

    var crm_user: CustomerModel? = CustomerModel(),


    var fare: OrderDetailFareModel = OrderDetailFareModel(),


    @SerializedName("id")
    var orderId: String = "",

    //订餐人数
    val number_of_diners: Int? = null,

    @SerializedName("pick_up_code")
    var pickUpCode: String? = "",

    @SerializedName("status")
    var status: String = "",

    //桌id
    var table_id: String = "",

    //桌位号
    var table_num: String = "",

    //分离出来的
    var tips: OrderDetailTipsModel? = null,

    //订单类型
    @SerializedName("type")
    var orderType:String = "",

    //员工id
    @SerializedName("employee_id")
    var employeeId:String? = "",

    //员工名称
    @SerializedName("employee_name")
    var employeeName:String? = "",

    //belong_staff_id
    @SerializedName("belong_staff_id")
    var belongStaffId:String? = "",

    @SerializedName("kitchen_status")
    var kitchenStatus:Boolean? = true,
)
