/*
 * Fetches the detail of one transaction for a shop and hands back a BaseModel in every outcome
 * except coroutine cancellation. An offline check runs first. Any failure, the offline one
 * included, is caught, turned into an error model through ApiException, and logged as apiError
 * phase 1. A successful call with a nonzero code is logged as phase 2 and still returned. A 401
 * response may invalidate the token held by TokenManager, depending on its refresh state.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用 getTransactionDetail 接口；网络断开、请求异常或业务错误码非 0 时记录 apiError 日志。
 */
suspend fun fetchTransactionDetail(
    stackTrace: String,
    repository: OrderRepository,
    transactionId: String,
    shopId: String
): BaseModel<OrderTransactionDetailModel> {
    val model: BaseModel<OrderTransactionDetailModel>
    try {
        if (!NetworkUtils.isConnected()) {
            val errorModel = mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            )
            LogUtils.writeLog("apiError", errorModel, force = true)
            // Thrown inside the try, so the catch below also logs a phase 1 entry and returns an
            // error model; an offline call therefore writes two apiError logs.
            throw UnknownHostException("Network disconnect")
        }
        model = repository.orderApi.getTransactionDetail(transactionId, shopId)
    } catch (e: Throwable) {
        // Rethrown so that coroutine cancellation propagates instead of becoming an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 invalidates the token in two cases: when there was no recent refresh, or
                // when there was one, no refresh is requested, and this request carried the
                // current token. In every other case the 401 is logged and ignored as stale.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        val bearerToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (bearerToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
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
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val maxSize = 8192L
                val buffer = Buffer()
                // At most 8192 bytes are read. A body declaring 300 bytes reads 300, and one
                // declaring 20000 bytes or an unknown (negative) length reads 8192.
                val bodyLength = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: maxSize
                val toRead = minOf(maxSize, bodyLength)
                source.read(buffer, toRead)
                buffer.readUtf8()
            }
        }
        // errorModel is what the caller receives in place of a server response.
        val apiEx = ApiException.from(e)
        val errorModel = apiEx.toResponse<OrderTransactionDetailModel>()
        val data = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to errorModel.code,
            "msg" to errorModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", data, force = true)
        return errorModel
    }
    // A business error still returns the model; it is only logged.
    if (model.code != 0) {
        val data = mapOf(
            "phase" to 2,
            "code" to model.code,
            "msg" to model.msg,
            "reason" to model.reason,
            "data" to model.data,
            "xid" to (model.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", data, force = true)
    }
    return model
}
