/*
 * Sends a split checkout request for an order and always hands back a BaseModel, never a thrown
 * error, unless the coroutine is cancelled. A request body is built from the arguments, with
 * optional fields added only when present, and posted through checkoutApi. Outcomes are logged
 * under "apiError" with a phase number: 0 for no network, 2 for a response whose code is not 0,
 * and 1 for any exception. An HTTP 401 may also invalidate the shared token in TokenManager,
 * depending on refresh state.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitResultModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CheckoutRepository.orderSplitCheckoutCall(
    stackTrace: String,
    additionalCostList: List<*>,
    discountInfo: DiscountInfoModel,
    dishesItemList: List<*>,
    fare: CheckoutSplitFareModel,
    ignoreCalculateDifference: Boolean,
    orderId: String,
    paymentInfoList: List<*>,
    shopId: String,
    changeMethod: String,
    additionalCharges: List<*>,
    checkoutMethod: String,
    serviceFee: AdditionalCostsListModel?,
    aaNum: Int?,
    seatNumber: String?
): BaseModel<CheckoutSplitResultModel> {
    // The try is an expression, so either the API response or the error response built in the
    // catch becomes the return value.
    return try {
        // The exception thrown here is caught by the catch below, so a disconnect is logged twice,
        // once as phase 0 and once as phase 1, and then becomes an error response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        val body =
            LinkedHashMap<String, Any?>().apply {
                put("additional_costs_list", additionalCostList)
                put("discount_info", discountInfo)
                put("dishes_item_list", dishesItemList)
                put("fare", fare)
                put("ignore_calculate_difference", ignoreCalculateDifference)
                put("order_id", orderId)
                put("payment_info_list", paymentInfoList)
                put("shop_id", shopId)
                put("change_method", changeMethod)
                put("additional_charges_list", additionalCharges)
                put("checkout_method", checkoutMethod)
                serviceFee?.let { put("service_fee", it) }
                aaNum?.let { put("aa_num", it) }
                // A null, empty or whitespace-only seat number leaves the key out.
                if (!seatNumber.isNullOrBlank()) {
                    put("seat_number", seatNumber)
                }
            }
        val response = checkoutApi.splitCheckout(body)
        // A code of 0 counts as success; any other code is logged, but the response is still
        // returned unchanged to the caller.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        response
    } catch (th: Throwable) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of being turned
        // into an error response.
        if (th is CancellationException) throw th
        // A 401 from a request sent with an outdated token is ignored while a refresh is in progress
        if (th is HttpException && th.code() == 401) {
            // The branches are checked in order. If no refresh happened recently, the token is
            // invalidated. If a refresh is requested, the 401 is only logged. If the request
            // carried a different token than the current one, it is only logged. Otherwise the
            // token is invalidated.
            when {
                !TokenManager.isRecentlyRefreshed() ->
                    TokenManager.invalidateToken()
                TokenManager.isRefreshRequested() -> LogUtils.writeLog(
                    "Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
                // The token is taken from the request that failed, with its "Bearer " prefix
                // stripped; a missing header gives null, which counts as different whenever the
                // current token is not null.
                th.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ") != TokenManager.getCurrentToken() ->
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                else -> TokenManager.invalidateToken()
            }
        }
        // Only an HttpException carries a response, so only it yields a server tid and an error
        // body for the log.
        val (errTid, httpMsg) = when (th) {
            is HttpException -> {
                val tid = th.response()?.headers()?.get("x-tid")
                val errBody = th.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read is capped at 8192 bytes: a length of 300 reads up to 300, 20000
                    // reads up to 8192, -1 reads up to 8192, and 0 reads nothing.
                    val contentLength = th.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length is reported as -1; read up to the limit then
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
                tid to errBody
            }
            else -> null to null
        }
        // Any throwable, including the disconnect exception above, is mapped to an ApiException
        // whose response form is what the caller receives.
        val apiError = ApiException.from(th)
        val resp = apiError.toResponse<CheckoutSplitResultModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to th::class.java.simpleName,
            "e.code" to if (th is HttpException) th.code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to apiError.type.name,
            "cause" to (th.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (errTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        resp
    }
}
