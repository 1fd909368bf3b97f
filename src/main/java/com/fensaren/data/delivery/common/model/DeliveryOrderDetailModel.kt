/*
 * Holds the detail of one delivery order as read from JSON with Gson. Properties with
 * SerializedName take the named key, and the rest take a key equal to their own name, such as
 * is_cod or delivery_address_v2. Nested models carry the customer, driver, fare, times, addresses,
 * payments, invoice and third-party delivery data. Order state is spread over separate strings:
 * status, orderStatus, mealPrepareStatus, fulfillmentStatus and paidStatus, with is_cancelled and
 * cancelBy beside them.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.data.order.model.ThirdPartyDeliveryInfoModel

/**
 * Not every constructor parameter has a default, so the class has no no-argument constructor, and
 * Gson builds it without calling the constructor. The defaults written here, such as "" or a fresh
 * DeliveryAddress, then apply only when the class is built in Kotlin code. As a data class, equals
 * and copy compare or copy every property listed, including the var ones that can change after
 * parsing.
 */
data class DeliveryOrderDetailModel(
    @SerializedName("cancel_by")
    val cancelBy: String?,

    @SerializedName("cancel_reason")
    val cancelReason: String?,

    @SerializedName("customer")
    val customerModel: CustomerModel?,

    @SerializedName("cutlery")
    val cutlery: CutleryModel?,

    @SerializedName("delivery_method")
    val deliveryMethod: String,

    @SerializedName("order_source")
    val orderSource: String,

    @SerializedName("dishes_item_info")
    val dishesItemInfo: DishesItemInfoModel?,

    @SerializedName("driver")
    val driver: DriverModel?,

    @SerializedName("fare")
    val fare: FareModel,

    @SerializedName("meal_number")
    val mealNumber: String,

    @SerializedName("order_id")
    val orderId: String,

    @SerializedName("platform")
    val platform: String,

    @SerializedName("platform_order_id")
    val platformOrderId: String,

    @SerializedName("platform_icon")
    val platformIcon: String?,

    @SerializedName("platform_name")
    val platformName: String?,

    @SerializedName("remark")
    val remark: String?,

    @SerializedName("status")
    val status: String,

    @SerializedName("times")
    val times: TimesModel,

    @SerializedName("booking_code")
    val bookingCode: String?,

    @SerializedName("platform_merchant_name")
    val platformMerchantName: String?,

    @SerializedName("booking_pick_up_at")
    val bookingPickUpAt: BookingPickUpModel?,

    var platform_merchant_id: String? = "",
    var is_drop_off_door: Boolean? = false,
    var is_not_knock: Boolean? = false,
    var is_cod: Boolean? = false,
    val order_by: String?,
    var delivery_address: DeliveryAddress? = DeliveryAddress(),
    var delivery_address_v2: DeliveryAddressV2? = DeliveryAddressV2(),
    var payment: PaymentModel? = null,
    @SerializedName("payment_list")
    var paymentList: List<PaymentModel>? = null,
    var is_pick_up_now: Boolean? = false,
    var is_booking_order: Boolean? = false,
    var crm_user: CRMUserModel? = null,
    var is_urge: Boolean = false,
    val invoice_info: InvoiceInfoModel? = null,
    val is_cancelled: Boolean = false,
    val third_party_delivery_info: ThirdPartyDeliveryInfoModel? = null,
    val extra_info: String? = "",

    @SerializedName("order_status")
    var orderStatus: String? = null,

    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,

    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,

    @SerializedName("paid_status")
    var paidStatus: String? = null
)
