/*
 * Holds one order's detail for Gson parsing: snake_case property names match the JSON keys as they
 * stand, while the four camelCase status fields take their keys from SerializedName. Bills, fare,
 * address, table, tips, customer, invoice, cancel info, times and sub-orders arrive as nested
 * models. Every parameter has a default, so Kotlin generates a no-argument constructor and absent
 * keys keep those defaults.
 */
package com.fensaren.data.order.model.detail_v4

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.data.order.model.detail.Times
import com.fensaren.data.order.model.detail_v2.BarTabInfoModel
import com.fensaren.data.order.model.detail_v2.OrderDetailAddress
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFlag
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsModel
import com.fensaren.data.order.model.detail_v2.TableInfo

/**
 * The fare field defaults to an empty OrderDetailFareModel rather than null, and the four status
 * strings stay mutable; the extension functions in OrderDetailV4Kt read orderStatus, paidStatus,
 * mealPrepareStatus and fulfillmentStatus.
 */
data class OrderDetailV4(
   val bar_tab_id: String? = null,
   val bar_tab_info: BarTabInfoModel? = null,
   val bill_list: List<OrderDetailBillModel>? = null,
   val checkout_method: String? = null,
   val create_at: Long? = null,
   val customer: CustomerModel? = null,
   var address: OrderDetailAddress? = null,
   var fare: OrderDetailFareModel = OrderDetailFareModel(),
   val flag: OrderDetailFlag? = null,
   val number_of_diners: Int? = null,
   val order_by: String? = "",
   val order_id: String = "",
   val origin: String = "",
   val pick_up_code: String? = "",
   val status: String = "",
   val table: TableInfo? = null,
   val tips: OrderDetailTipsModel? = null,
   val type: String = "",
   val invoice_info: InvoiceInfoModel? = null,
   val sub_order_list: List<OrderDetailV4SubOrder>? = null,
   val cancel_info: OrderCancelInfo? = null,
   val times: Times? = null,
   val reminder_due_date: Long? = null,
   val is_gift_card: Boolean? = null,
   @SerializedName("order_status")
   var orderStatus: String? = null,
   @SerializedName("meal_prepare_status")
   var mealPrepareStatus: String? = null,
   @SerializedName("fulfillment_status")
   var fulfillmentStatus: String? = null,
   @SerializedName("paid_status")
   var paidStatus: String? = null
)
