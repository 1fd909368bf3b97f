/*
 * Wraps the order endpoints in suspend functions that return Kotlin Result values. Each function
 * builds a request map or argument list, runs a helper call on Dispatchers.IO and passes it the
 * result of LogUtils.callStack() as the first argument. It then turns the response's numeric code
 * into success or a typed exception: 0 means success, a few codes map to dedicated exceptions, and
 * everything else maps to CommonApiException, or to OrderCreateFailedException for order creation.
 * The list functions take a different path: they return Paging 3 flows backed by paging sources
 * built over orderApi. The repository keeps no mutable state between calls, so the functions can
 * be called in any order.
 */
package com.fensaren.data.order.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.order.data_source.ParentOrderListPagingSource
import com.fensaren.data.order.data_source.PhoneOnlineOrderListPagingSource
import com.fensaren.data.order.data_source.SubOrderListPagingSource
import com.fensaren.data.order.exception.AAOrderNotSupportCancel
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.BatchMoveDishModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.OnlineOrderListItemModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.module_data.R
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.net.CommonApiException
import api2.BarTabApi
import app.data.api.OrderApi
import app.log.LogUtils
import util.isTrue
import api.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Holds only the three API clients. Helpers that receive this@OrderRepository get the whole
 * repository rather than one client.
 */
class OrderRepository(
    internal val orderApi: OrderApi,
    internal val barTabApi: BarTabApi,
    internal val deliveryApi: ApiService,
) {

    /**
     * 修改已下单菜品的开放价
     */
    suspend fun updateDishesOpenPrice(
        dishId: String,
        openPrice: Long?,
        weight: Double?,
        orderId: String,
        shopId: String
    ): Result<Boolean> {
        // The helper takes shopId and orderId before dishId, which is a different order from this
        // function's parameters. A null openPrice or weight is passed on unchanged.
        val result = withContext(Dispatchers.IO) {
            updateDishesOpenPriceApiCall(LogUtils.callStack(), shopId, orderId, dishId, openPrice, weight, this@OrderRepository)
        }
        // Only code 0 counts as success, and the success value is then always true. Any other code
        // becomes a CommonApiException with no message, so the server's msg is dropped here.
        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }



    suspend fun updateNumberOfDiners(
        orderId: String,
        shopId: String,
        numberOfDiners: Int,
    ): Result<Any> {
        val params = mutableMapOf(
            "order_id" to orderId,
            "shop_id" to shopId,
            "number_of_diners" to numberOfDiners
        )

        val result = withContext(Dispatchers.IO) {
            // This resolves to a different overload that takes the call stack and the params map,
            // not a recursive call to this suspend function.
            updateNumberOfDiners(LogUtils.callStack(), params)
        }

        return if (result.code == 0) {
            // The success value is the response code, which is always 0 on this branch, not any
            // response payload.
            Result.success(result.code)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun assignToEmployee(
        employeeId: String,
        orderId: String,
        shopId: String,
    ): Result<Any> {
        val result = withContext(Dispatchers.IO) {
            assignToEmployeeWithErrorHandling(LogUtils.callStack(), mutableMapOf("employee_id" to employeeId, "order_id" to orderId, "shop_id" to shopId))
        }
        // Besides 0, the code 2006 is the only code given its own exception type. Callers can
        // therefore tell a permission refusal apart from a generic failure.
        return when (result.code) {
            0 -> {
                Result.success(result.code)
            }
            2006 -> {
                Result.failure(AssignToEmployeePermissionException())
            }

            else -> {
                Result.failure(CommonApiException())
            }

        }
    }

    suspend fun batchMoveDishToOtherTable(
        dishList: List<BatchMoveDishModel>,
        orderId: String,
        shopId: String,
        targetSeatNumber: String,
    ): Result<Any> {
        // The dish list goes into the map as model objects under "dishes_items"; the target is
        // identified only by its seat number string.
        val params = mutableMapOf(
            "dishes_items" to dishList,
            "order_id" to orderId,
            "shop_id" to shopId,
            "target_seat_number" to targetSeatNumber
        )
        val result = withContext(Dispatchers.IO) {
            batchMoveDishToOtherTableApiCall(LogUtils.callStack(), this@OrderRepository, params)
        }
        return if (result.code == 0) {
            Result.success(result.code)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getOnlineOrderDetail(orderId: String): Result<OnlineOrderDetailModel> {
        val result = withContext(Dispatchers.IO) {
            getOnlineOrderDetail(LogUtils.callStack(), orderId)
        }
        // Both checks are needed: a response with code 0 but null data still fails with
        // CommonApiException, so the `!!` on the next line cannot throw.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getOpenPriceList(shopId: String, orderId: String): Result<BaseListModel<OpenPriceListModel>> {
        val result = withContext(Dispatchers.IO) {
            // The helper receives orderId before shopId, the reverse of this function's parameter
            // order.
            fetchOpenPriceList(LogUtils.callStack(), this@OrderRepository, orderId, shopId)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取父订单详情
     */
    suspend fun getParentOrderDetail(orderId: String, shopId: String): Result<PhoneParentOrderDetailModel> {
        val result = withContext(Dispatchers.IO) {
            fetchParentOrderDetail(LogUtils.callStack(), this@OrderRepository, orderId, shopId)
        }
        // Uses the same null-data rule as the other detail calls: code 0 alone is not enough for
        // success.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取订单列表
     */
    fun getParentOrderList(queryParams: Map<String, Any>): Flow<PagingData<OrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { ParentOrderListPagingSource(orderApi, queryParams.toMutableMap(), 20) }
    ).flow

    /**
     * The factory runs again each time the Pager needs a new source, for example after
     * invalidation. Each source gets its own toMutableMap copy of queryParams, so changes made by
     * a source never reach the caller's map or earlier sources. Unlike the parent and sub-order
     * lists, this source is not given the page size of 20.
     */
    fun getOnlineOrderList(queryParams: Map<String, Any>): Flow<PagingData<OnlineOrderListItemModel>> = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { PhoneOnlineOrderListPagingSource(orderApi, queryParams.toMutableMap()) }
    ).flow

    suspend fun getSubOrderDetail(subOrderId: String, shopId: String): Result<PhoneSubOrderDetailModel> {
        val result = withContext(Dispatchers.IO) {
            fetchSubOrderDetail(LogUtils.callStack(), subOrderId, shopId)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Page size 20 is passed both to PagingConfig and to the source; the two values must be
     * changed together if the page size changes.
     */
    fun getSubOrderList(queryParams: Map<String, Any>): Flow<PagingData<OrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { SubOrderListPagingSource(orderApi, queryParams.toMutableMap(), 20) }
    ).flow

    suspend fun getUnconfirmedSubOrderQuantity(shopId: String): Result<Int> {
        // The status is fixed to "UNCONFIRMED", so only the shop varies between calls.
        val params = mapOf("shop_id" to shopId, "status" to "UNCONFIRMED")
        val result = withContext(Dispatchers.IO) {
            fetchUnconfirmedSubOrderQuantity(LogUtils.callStack(), params)
        }
        return if (result.code == 0) {
            // Unlike the detail calls, null data is not treated as failure: a code-0 response
            // without data yields Result.success(0).
            Result.success(result.data?.total ?: 0)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The whole body runs on Dispatchers.IO, and async launches the single request as a child of
     * that context.
     */
    suspend fun getUnpaidOrderQuantity(shopId: String): Result<Int> = withContext(Dispatchers.IO) {
        val unpaidQuantity = async {
            getUnpaidOrderQuantityHandler(
                LogUtils.callStack(),
                shopId
            )
        }

        // The list holds exactly one response, so all and sumOf reduce to checks on that one
        // result. For example, code 0 with total 7 yields success(7), code 0 with null data yields
        // success(0), and any non-zero code yields a failure.
        val results = listOf(unpaidQuantity.await())
        if (results.all { it.code == 0 }) {
            Result.success(results.sumOf { it.data?.total ?: 0 })
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun historyOnlineOrderCancel(shopId: String, orderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            historyOnlineOrderCancelHandled(LogUtils.callStack(), shopId, orderId)
        }
        // Success carries null, so callers can only learn whether the cancel was accepted.
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun orderCalculate(
        shopId: String,
        orderType: String,
        dishesItems: List<OrderCreateDishModel>,
        deliveryPlatform: String,
        fareVersion: String?,
    ): Result<OrderCalculateModel> {
        // The map is typed Any? so that optional entries of any type can be added. "channel" is
        // always "pos".
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "type" to orderType,
            "dishes_items" to dishesItems,
            "channel" to "pos"
        )

        // A blank platform is left out of the request entirely rather than sent as an empty
        // string.
        if (deliveryPlatform.isNotBlank()) {
            params["delivery_platform"] = deliveryPlatform
        }

        // fareVersion is sent only when it is neither null nor blank.
        fareVersion?.let {
            if (fareVersion.isNotBlank()) {
                params["fare_version"] = fareVersion
            }
        }

        val result = withContext(Dispatchers.IO) {
            orderCalculateHandled(LogUtils.callStack(), params)
        }
        // Codes 12015 and 30017 map to their exceptions only when failed_dishes_items is present.
        // Either code without that list falls through to CommonApiException.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else if (result.code == 12015 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesInvalidException(result.data!!.failed_dishes_items!!))
        } else if (result.code == 30017 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesOutOfStockException(result.data!!.failed_dishes_items!!))
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun orderCancel(
        shopId: String,
        orderId: String,
        reasonEnum: String = "",
        reasonMessage: String = "",
        pinCode: String = "",
    ): Result<OrderCancelResultModel?> {
        val result =
            withContext(Dispatchers.IO) {
                // The default empty strings for reasonEnum, reasonMessage and pinCode are passed
                // to the helper as they are.
                cancelOrderWithErrorHandling(
                    LogUtils.callStack(),
                    shopId, orderId, reasonEnum, reasonMessage, pinCode
                )
            }
        // A successful cancel may carry null data, which is why the Result type is nullable.
        return if (result.code == 0) {
            Result.success(result.data)
        } else {
            when {
                // 29002 gets a message from a string resource, while unlisted codes keep the
                // server's msg. Other functions in this file drop msg.
                result.code == 29002 -> {
                    Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
                }
                result.code == 12037 -> {
                    Result.failure(OngoingMixPaidOrderNotSupportCancelException())
                }
                result.code == 12020 -> {
                    Result.failure(AAOrderNotSupportCancel())
                }
                else-> {
                    Result.failure(CommonApiException(result.msg))
                }
            }


        }
    }

    suspend fun orderCreate(
        shopId: String,
        items: List<OrderCreateDishModel>,
        orderType: String,
        tableId: String = "",
        thirdDeliveryPlatform: String = "",
        isDeliveryPlatformCustomized: Boolean? = false,
        remark: String = "",
        pickMealNumber: String = "",
        numberOfDiners: Int? = null,
        consigneeInfo: CustomerConsigneeInfoModel? = null,
        barTabId: String? = "",
        isGiftCard: Boolean? = null,
        fareVersion: String? = "",
    ): Result<OrderCreateResultModel> {
        // A "bar_tab" order is sent with type "in-store", and the tab is identified by bar_tab_id
        // instead. For example, orderType "bar_tab" with barTabId "b1" sends type "in-store" and
        // bar_tab_id "b1".
        val params = mutableMapOf(
            "shop_id" to shopId,
            "type" to (if (orderType == "bar_tab") "in-store" else orderType),
            "remark" to remark,
            "dishes_items" to items,
            "channel" to "pos"
        )

        fareVersion?.let {
            if (fareVersion.isNotBlank()) {
                params["fare_version"] = fareVersion
            }
        }

        // barTabId defaults to an empty string; null or blank values add no key.
        if (!barTabId.isNullOrBlank()) {
            params["bar_tab_id"] = barTabId
        }

        // Only one of these three branches applies, in this precedence: a third-party platform
        // first, then a custom pickup code, then the table. For example, tableId "T5" with
        // pickMealNumber "12" and no platform sends only custom_pick_up_code "12", and the table
        // id is not sent.
        if (thirdDeliveryPlatform.isNotBlank()) {
            params["third_party_delivery"] = mapOf(
                "platform" to thirdDeliveryPlatform,
                "pick_up_code" to pickMealNumber,
                "platform_type" to if (isDeliveryPlatformCustomized.isTrue()) "customized" else "preset"
            )
        } else if (thirdDeliveryPlatform.isBlank() && pickMealNumber.isNotBlank()) {
            params["custom_pick_up_code"] = pickMealNumber
        } else if (tableId.isNotBlank()) {
            params["table_id"] = tableId
        }

        // Null numberOfDiners and consigneeInfo are omitted. An explicit value, including 0, is
        // sent.
        numberOfDiners?.let { params["number_of_diners"] = it }

        consigneeInfo?.let { params["consignee_info"] = it }

        // Every create request carries is_gratuity_version set to true, whatever the arguments
        // are.
        params["is_gratuity_version"] = true
        isGiftCard?.let { params["is_gift_card"] = it }

        val result = withContext(Dispatchers.IO) {
            // barTabId is passed to the helper as its own argument as well as inside params, where
            // it appears only if it is not blank.
            orderCreateApiCall(
                LogUtils.callStack(),
                barTabId, this@OrderRepository,
                params
            )
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else if (result.code == 12015 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesInvalidException(result.data!!.failed_dishes_items!!))
        } else if (result.code == 30017 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesOutOfStockException(result.data!!.failed_dishes_items!!))
        } else {
            // Any failure that is not one of the two dish errors, including code 0 with null data,
            // becomes OrderCreateFailedException rather than CommonApiException.
            Result.failure(OrderCreateFailedException())
        }
    }

    /**
     * Adds a round of dishes to an unpaid order; the server's codes map as in orderCreate.
     */
    suspend fun tableOrderAddDishes(
        shopId: String,
        orderId: String,
        items: List<OrderCreateDishModel>,
        remark: String = "",
    ): Result<OrderCreateResultModel> {
        // Unlike orderCreate, this map is fixed and has no optional fields. remark is always sent,
        // even when empty.
        val params = mapOf<String, Any>("shop_id" to shopId, "order_id" to orderId, "remark" to remark, "dishes_items" to items, "channel" to "pos")
        val result = withContext(Dispatchers.IO) {
            tableOrderAddDishesApiErrorHandler(LogUtils.callStack(), this@OrderRepository, params)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else if (result.code == 12015 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesInvalidException(result.data!!.failed_dishes_items!!))
        } else if (result.code == 30017 && result.data?.failed_dishes_items != null) {
            Result.failure(OrderDishesOutOfStockException(result.data!!.failed_dishes_items!!))
        } else {
            Result.failure(OrderCreateFailedException())
        }
    }



    /**
     * 退款请求。
     */
    suspend fun orderRefund(
        shopId: String, orderId: String, reason: String,
        billId: String = "", deviceType: String,
        isReturnInventory: Boolean?, isRefundTips: Boolean?, reasonOther: String?,
        refundChannel: String? = null, paymentNo: String? = null, externalChannel: String? = null,
        pinCode: String = "",
    ): Result<Any?> {
        // granter_pin_code is always present, and it is an empty string when no pinCode is given.
        val params = mutableMapOf<String, Any?>("shop_id" to shopId, "order_id" to orderId, "refund_reason" to reason, "granter_pin_code" to pinCode, "device_type" to deviceType)

        //<editor-fold defaultstate="collapsed" desc="原因为其它时，需要填写原因描述">
        if (!reasonOther.isNullOrBlank()) {
            // refund_reason_other is sent only when reasonOther has non-blank text.
            params["refund_reason_other"] = reasonOther
        }
        //</editor-fold>

        isReturnInventory?.let { params["is_return_inventory"] = it }
        // A null flag is omitted, while an explicit false is still sent.
        isRefundTips?.let { params["is_refund_tips"] = it }


        // A non-empty billId selects the bill and suppresses refund_channel, payment_no and
        // external_channel. For example, billId "b9" with refundChannel "cash" sends only bill_id
        // "b9". With billId "", refundChannel "cash" is sent instead.
        if (billId.length > 0) {
            params["bill_id"] = billId // 退款 id bil_id : string
        } else {
            if (!refundChannel.isNullOrBlank()) {
                params["refund_channel"] = refundChannel
            }
            if (!paymentNo.isNullOrBlank()) {
                params["payment_no"] = paymentNo
            }
            if (!externalChannel.isNullOrBlank()) {
                params["external_channel"] = externalChannel
            }
        }
        val result = withContext(Dispatchers.IO) {
            // billId is also handed to the helper separately, including the empty default.
            orderRefundApiCall(LogUtils.callStack(), billId, this@OrderRepository, params)
        }
        return when {
            result.code == 0 -> Result.success(null)

            // 28008 maps to ShiftIsNotOpenException, so callers can prompt for a shift to be
            // opened.
            result.code == 28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }

            result.code == 29002 -> {
                Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            }
            else -> {
                Result.failure(CommonApiException(result.msg))
            }
        }
    }

    suspend fun orderUrge(shopId: String, orderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // This calls a same-named overload that takes the call stack and the repository; any
            // non-zero code becomes a message-less CommonApiException.
            orderUrge(LogUtils.callStack(), this@OrderRepository, shopId, orderId)
        }
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun orderUrgeOnline(shopId: String, orderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // This follows the same pattern as orderUrge, but calls the orderUrgeOnline overload.
            orderUrgeOnline(LogUtils.callStack(), this@OrderRepository, shopId, orderId)
        }
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }


    // <editor-fold defaultstate="collapsed" desc="子订单相关">

    suspend fun subOrderCancel(subOrderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // The four sub-order actions share one mapping: 0 means success with null, 12009 maps
            // to OrderStatusAbnormalException, and all other codes map to CommonApiException.
            subOrderCancel(LogUtils.callStack(), subOrderId)
        }
        return when {
            result.code == 0 -> {
                Result.success(null)
            }

            result.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun subOrderConfirm(shopId: String, subOrderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // This is the only sub-order action that also sends a shopId.
            subOrderConfirm(LogUtils.callStack(), shopId, subOrderId)
        }
        return when {
            result.code == 0 -> {
                Result.success(null)
            }

            result.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun subOrderMarkAbnormal(subOrderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // Only the sub-order id is sent. The status rules are the same as for cancel and
            // confirm.
            subOrderMarkAbnormalRequest(LogUtils.callStack(), subOrderId)
        }
        return when {
            result.code == 0 -> {
                Result.success(null)
            }

            result.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun subOrderMarkNormal(subOrderId: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // This is the counterpart of subOrderMarkAbnormal and uses the same response mapping,
            // including 12009.
            subOrderMarkNormalRequest(LogUtils.callStack(), subOrderId)
        }
        return when {
            result.code == 0 -> {
                Result.success(null)
            }

            result.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    // </editor-fold>
}
