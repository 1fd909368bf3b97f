package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.Employee
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.delivery.common.model.CRMUserModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFlag
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsModel
import com.fensaren.data.order.model.detail_v2.QuantityModel
import com.fensaren.data.order.model.detail_v2.TableInfo
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList

/**
 * A parent order with its sub-orders, fare and payment, as the POS order detail returns it.
 */
data class PhoneParentOrderDetailModel(
    val id: String? = null,
    val type: String? = null,
    val status: String? = null,
    val order_by: String? = null,
    val pick_up_code: String? = null,
    val flag: OrderDetailFlag? = null,
    val fare: Fare? = null,
    val payment: Payment? = null,
    val table: TableInfo? = null,
    val quantity: QuantityModel? = null,
    val times: Times? = null,
    val tips: OrderDetailTipsModel? = null,
    val employee: Employee? = null,
    val crm_user: CRMUserModel? = null,
    val consignee_info: CustomerConsigneeInfoModel? = null,
    val sub_order_list: List<PhoneSubOrderDetailModel>? = null,
    val third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null
)
