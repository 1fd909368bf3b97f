/*
 * Wraps the online-pay, pre-checkout and pre-paid print requests of ApiService so that callers get
 * a BaseModel or a Kotlin Result instead of a thrown network error. createOnlinePay and
 * getPaymentChannel share one error path: an offline check, the API call, and a catch that handles
 * 401 token invalidation, reads up to 8192 bytes of the error body, converts the Throwable into a
 * BaseModel through ApiException, and logs the failure. The preCheckout and printPrePaid overloads
 * first build a snake_case parameter map from typed arguments. They then run a handler on
 * Dispatchers.IO and map its response code to a success or to a specific exception. Token and tid
 * state are read through the TokenManager and TidInterceptor singletons, not kept in the class.
 */
package com.fensaren.data.online_pay.repository

import api.ApiService
import java.net.UnknownHostException
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import retrofit2.HttpException
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CouponModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * The only state is onlinePayApi, which is internal, so code in the same module can reach the
 * ApiService directly.
 */
class OnlinePayRepository(internal val onlinePayApi: ApiService) {

    /**
     * 创建在线支付
     */
    suspend fun createOnlinePay(params: Map<String, Any>, stackTrace: String): BaseModel<CreateOnlinePayModel> {
        // try is used as an expression: on success its value is the BaseModel returned by the
        // server, and that value reaches the also block below. The catch path leaves the function
        // through its own return, so phase 2 logging runs only for server responses with a
        // non-zero code.
        return try {
            // Checked before the request, so an offline device never calls onlinePayApi.
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // An UnknownHostException sends the offline case through the same
                // catch path. The caller therefore gets a converted response, and the failure is
                // logged as phase 0 and then phase 1.
                throw UnknownHostException("Network disconnect")
            }
            onlinePayApi.createOnlinePay(params)
        } catch (e: Throwable) {
            // Cancellation must be rethrown; turning it into an error response would stop the
            // coroutine's cancellation from reaching its parent.
            if (e is CancellationException) throw e
            
            var xid: String? = null
            var body: String? = null
            if (e is HttpException) {
                // Only a 401 touches token state; other HTTP codes go straight to tid and body
                // capture.
                if (e.code() == 401) {
                    // 宽限期内只有当前令牌收到401时才使其失效
                    if (TokenManager.isRecentlyRefreshed()) {
                        // While TokenManager reports a refresh as requested, the 401 is only
                        // logged and the token is kept, because it answers a request made before
                        // that refresh.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace // 添加堆栈跟踪信息
                                )
                            )
                        } else {
                            // The token that the failed request carried is taken from its raw
                            // Authorization header with the Bearer prefix stripped, so "Bearer
                            // abc" gives "abc". A missing header yields null.
                            val oldTokenInHeader =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            // A mismatch means the 401 answered a request sent with a token that
                            // has since been replaced. Invalidating now would throw away the newer
                            // token.
                            if (oldTokenInHeader != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace // 添加堆栈跟踪信息
                                    )
                                )
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        // Outside the grace period, every 401 invalidates the current token.
                        TokenManager.invalidateToken()
                    }
                }
                // The x-tid header identifies the failed request in the phase 1 log. When it is
                // absent, the last tid seen by TidInterceptor is used instead.
                xid = e.response()?.headers()?.get("x-tid")
                body = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // Worked values: a contentLength of -1 (unknown) reads up to 8192 bytes, 300
                    // reads up to 300, and 20000 is capped at 8192. A null error body leaves body
                    // null.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时最多读取 8192 字节
                    val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    // use closes the source once the read bytes have been decoded as UTF-8.
                    source.read(buffer, byteCount) // 限制读取长度
                    buffer.readUtf8()
                }
            }
            
            // The same conversion handles the UnknownHostException thrown for the offline case.
            // toResponse builds the BaseModel that the caller receives in place of an exception.
            val apiException = ApiException.from(e)
            val response: BaseModel<CreateOnlinePayModel> = apiException.toResponse()
            // Phase 1 records both sides of the conversion in one entry: the raw exception class,
            // the HTTP code (an empty string when the error is not HTTP), and the converted code
            // and msg.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to body,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace // 添加堆栈跟踪信息
                ),
                force = true
            )
            // This return exits createOnlinePay itself, so the also block below is skipped for
            // converted errors.
            return response
        }.also { model ->
            if (model.code != 0) {
                // Phase 2 covers business errors: the call succeeded, but the BaseModel code is
                // non-zero. model.xid is preferred over the interceptor's last tid.
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
        }
    }

    /**
     * 查询支付渠道
     */
    suspend fun getPaymentChannel(
        shopId: String,
        channelType: String,
        language: String,
        stackTrace: String
    ): BaseModel<BaseListModel<PaymentChannelModel>> {
        // Follows the same offline check, 401 handling, error-body capture and phase 0/1/2 logging
        // as createOnlinePay. Only the request and the BaseModel type differ.
        return try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            onlinePayApi.getPaymentChannel(shopId, channelType, language)
        } catch (e: Throwable) {
            // Rethrown for the same reason as in createOnlinePay: cancellation has to propagate
            // rather than become an error model.
            if (e is CancellationException) throw e
            
            var xid: String? = null
            var body: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // 宽限期内只有当前令牌收到401时才使其失效
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace // 添加堆栈跟踪信息
                                )
                            )
                        } else {
                            val oldTokenInHeader =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            if (oldTokenInHeader != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace // 添加堆栈跟踪信息
                                    )
                                )
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
                xid = e.response()?.headers()?.get("x-tid")
                body = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时最多读取 8192 字节
                    val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, byteCount) // 限制读取长度
                    buffer.readUtf8()
                }
            }
            
            val apiException = ApiException.from(e)
            val response: BaseModel<BaseListModel<PaymentChannelModel>> = apiException.toResponse()
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to body,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace // 添加堆栈跟踪信息
                ),
                force = true
            )
            // As in createOnlinePay, returning here bypasses the phase 2 block, so each failure is
            // logged at most once after phase 0.
            return response
        }.also { model ->
            if (model.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
        }
    }


    /**
     * Builds the request map from typed arguments. aa_num, seat_number and checkout_method are
     * always sent, while service_fee, crm_user_id, coupons and tips are added only when non-null.
     * The map's value type is non-null Any, so an optional value can only be left out, never sent
     * as null.
     */
    suspend fun preCheckout(
        additionalChargesList: List<AdditionalChargeModel>,
        additionalCostsList: List<AdditionalCostsListModel>,
        discountInfo: DiscountInfoModel,
        dishesItemList: List<DishesItemListModel>,
        fare: FareModel,
        orderId: String,
        platform: String,
        shopId: String,
        serviceFee: AdditionalCostsListModel? = null,
        crmUserId: String? = null,
        coupons: List<CouponModel>? = null,
        tips: Map<String, Any>? = null,
        checkoutMethod: String,
        aaNum: Int,
        seatNumber: String
    ): Result<PreCheckoutModel> {

        val params = mutableMapOf<String, Any>(
            "additional_charges_list" to additionalChargesList,
            "additional_costs_list" to additionalCostsList,
            "discount_info" to discountInfo,
            "dishes_item_list" to dishesItemList,
            "fare" to fare,
            "order_id" to orderId,
            "platform" to platform,
            "shop_id" to shopId,
            "aa_num" to aaNum,
            "seat_number" to seatNumber,
            "checkout_method" to checkoutMethod
        ).also { params ->
            serviceFee?.let { params["service_fee"] = serviceFee }
            crmUserId?.let { params["crm_user_id"] = crmUserId }
            coupons?.let { params["coupons"] = coupons }
            tips?.let { params["tips"] = tips }
        }

        // Delegates to the overload that switches to IO and maps response codes.
        return preCheckout(params)
    }

    suspend fun preCheckout(params: Map<String, Any>): Result<PreCheckoutModel> {
        // The call stack is captured here, before the switch to Dispatchers.IO, so logs show the
        // caller's frames rather than those of an IO worker.
        val stackTrace = LogUtils.callStack()

        val response: BaseModel<PreCheckoutModel> = withContext(Dispatchers.IO) {
            preCheckoutErrorHandler(stackTrace, params)
        }

        return when {
            // Code 0 with null data does not match this branch and falls to else as a
            // CommonApiException. A success therefore always carries a non-null PreCheckoutModel.
            response.code == 0 && response.data != null -> {
                Result.success(response.data!!)
            }

            response.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            response.code == 12018 -> {
                // The offending dishes come from data.errorDishesItems. If data is null,
                // errorDishes is null.
                Result.failure(CheckoutSplitResponseDishesErrorException(errorDishes = response.data?.errorDishesItems))
            }

            response.code == 21011 || response.code == 21012 -> {
                // 21011 and 21012 pass the server's reason through. 1014 below replaces it with
                // the localized ongoing_transaction_tips string.
                Result.failure(PaymentFailedException(reason = response.reason))
            }

            response.code == 1014 -> {
                Result.failure(
                    PaymentFailedException(
                        reason = StringUtils.getString(
                            R.string.ongoing_transaction_tips
                        )
                    )
                )

            }

            response.code == 28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }
            else -> {
                // Every other code, including errors converted from network or HTTP failures,
                // becomes a generic CommonApiException that does not carry the code.
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Unlike preCheckout, a code 0 response succeeds here even when data is null, which is why the
     * Result holds a nullable PreCheckoutModel.
     */
    suspend fun printPrePaid(
        params: Map<String, Any>,
        isPhone: Boolean,
    ): Result<PreCheckoutModel?> {
        // Captured on the caller's side of withContext, as in preCheckout, so the logged stack
        // points at the caller.
        val stackTrace = LogUtils.callStack()
        val response: BaseModel<PreCheckoutModel> = withContext(Dispatchers.IO) {
            // isPhone picks the phone print request.
            printPrePaidErrorHandler(stackTrace, isPhone, params)
        }
        return when (response.code) {
            0 -> {
                Result.success(response.data)
            }
            15006 -> {
                // 15006 and 27005 map to the cloud-printer offline and empty exceptions. 28008
                // shares the shift-not-open mapping with preCheckout.
                Result.failure(CloudPrinterOfflineException())
            }
            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }
            28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }
            else->{
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Defaults let callers omit the lists, discount info and change method, but those keys are
     * still sent with empty values. change_method and ignore_calculate_difference are always
     * present.
     */
    suspend fun printPrePaid(
        additionalCostList: List<AdditionalCostsListModel> = emptyList(),
        discountInfo: DiscountInfoModel = DiscountInfoModel(),
        dishesItemList: List<CheckoutSplitDishesModel> = emptyList(),
        fare: CheckoutSplitFareModel,
        paymentInfoList: List<CheckoutSplitPaymentInfoModel>,
        orderId: String,
        shopId: String,
        changeMethod: String = "",
        additionalCharges: List<AdditionalChargeModel> = emptyList(),
        serviceFee: AdditionalCostsListModel? = null,
        ignoreCalculateDifference: Boolean = false,
        checkoutMethod: String,
        aaNum: Int? = null,
        seatNumber: String? = null,
        crmUserId: String? = null,
        coupons: List<CouponModel>? = null,
        tips: Map<String, Any>? = null,
        isPhone: Boolean = false
    ): Result<PreCheckoutModel?> {

        val params = mutableMapOf<String, Any>(
            "additional_costs_list" to additionalCostList,
            "discount_info" to discountInfo,
            "dishes_item_list" to dishesItemList,
            "fare" to fare,
            "order_id" to orderId,
            "shop_id" to shopId,
            "additional_charges_list" to additionalCharges,
            "checkout_method" to checkoutMethod,
            "payment_info_list" to paymentInfoList,
            "change_method" to changeMethod,
            "ignore_calculate_difference" to ignoreCalculateDifference
        ).also { params ->
            serviceFee?.let { it ->
                params["service_fee"] = it
            }

            // Only null is skipped, so an aaNum of 0 is still sent as aa_num.
            aaNum?.let {
                params["aa_num"] = it
            }

            // A seat number is sent only when it is not blank, so null, empty and whitespace-only
            // values all leave seat_number out of the map.
            seatNumber?.let {
                if (it.isNotBlank()) {
                    params["seat_number"] = it
                }
            }

            crmUserId?.let {
                params["crm_user_id"] = crmUserId
            }
            coupons?.let { params["coupons"] = coupons }
            tips?.let { params["tips"] = tips }

            aaNum?.let {
                params["aa_num"] = it
            }

            seatNumber?.let {
                if (it.isNotBlank()) {
                    params["seat_number"] = it
                }
            }
        }

        // isPhone is not put into the map; it only travels to the params overload, where it
        // selects the request.
        return printPrePaid(params, isPhone)
    }
}
