/*
 * Holds the details of one online order as an immutable data class: order and platform
 * identifiers, status and delivery method as plain strings, and nested models for fare, times,
 * customer, driver, payment, invoice and third-party delivery.
 */
package com.fensaren.data.order.model

import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.data.delivery.common.model.CustomerModel
import com.fensaren.data.delivery.common.model.CutleryModel
import com.fensaren.data.delivery.common.model.DishesItemInfoModel
import com.fensaren.data.delivery.common.model.DriverModel
import com.fensaren.data.delivery.common.model.FareModel
import com.fensaren.data.delivery.common.model.TimesModel

/**
 * Only delivery_method, fare, meal_number, order_id, platform, platform_order_id, status and times
 * are non-null; invoice_info and third_party_delivery_info default to null, so constructor calls
 * may omit them.
 */
data class OnlineOrderDetailModel(
    val cancel_by: String?,
    val customer: CustomerModel?,
    val cutlery: CutleryModel?,
    val delivery_method: String,
    val dishes_item_info: DishesItemInfoModel?,
    val driver: DriverModel?,
    val fare: FareModel,
    val meal_number: String,
    val order_id: String,
    val platform: String,
    val platform_name: String?,
    val platform_order_id: String,
    val remark: String?,
    val status: String,
    val times: TimesModel,
    val booking_code: String?,
    val platform_merchant_name: String?,
    val booking_pick_up_at: BookingPickUpModel?,
    val payment: PaymentModel?,
    val order_by: String?,
    val is_urge: Boolean?,
    val delivery_address: CustomerLocation?,
    val crm_user: OnlineOrderCrmUserModel?,
    val invoice_info: InvoiceInfoModel? = null,
    val third_party_delivery_info: ThirdPartyDeliveryInfoModel? = null
)
