/*
 * Asks the store or delivery endpoint for an order's operation status and returns failures as a
 * BaseModel of OrderOperationModel rather than throwing, with cancellation as the one exception.
 * Being offline raises an UnknownHostException that lands in the same catch as network and HTTP
 * errors, so a disconnect logs phase 0 and then phase 1. The catch may invalidate the token on a
 * 401 and records the x-tid header and a bounded error body. It builds the returned model through
 * ApiException. Non-zero codes from responses the endpoint returned are logged as phase 2.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

private suspend fun operateOrderErrorHandler(stackTrace: String,
                                             isStoreOrder: Boolean,
                                             repository: OrderRepository,
                                             params: Map<String, Any>): BaseModel<OrderOperationModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            // isStoreOrder picks the endpoint. Both branches take the same params and must yield
            // the function's return type.
            if (isStoreOrder) {
                repository.orderApi.getOperateStatus(params)
            } else {
                repository.orderApi.getDeliveryOperateStatus(params)
            }
        } else {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // The offline case is thrown rather than returned so it shares the catch block's
            // mapping and phase 1 logging.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // This is rethrown first so that a cancelled coroutine is not reported as an API error.
        if (e is CancellationException) throw e
        // 增强错误日志
        var errorBodyStr: String? = null
        var xid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                with(TokenManager) {
                    when {
                        // 是最近刷新了token的401
                        isRecentlyRefreshed() -> {
                            when {
                                // 是PIN登录进行中收到旧请求的401，忽略
                                isRefreshRequested() -> {
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                                // 是旧token发起的请求收到的401，忽略
                                e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != getCurrentToken() -> {
                                    // The Authorization header is compared with the "Bearer "
                                    // prefix removed. A missing header gives null and is treated
                                    // as an old request unless the current token is null too.
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                                // 是当前token的401，使token失效
                                else -> {
                                    invalidateToken()
                                }
                            }
                        }
                        // 未处于宽限期时，直接使token失效
                        else -> {
                            invalidateToken()
                        }
                    }
                }
            }
            // 获取错误日志
            xid = e.response()?.headers()?.get("x-tid")
            // 最多读取8192字节的错误体
            errorBodyStr = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A single read asks for 8192 bytes whatever the contentLength, and may return
                // fewer even for a larger body. At end of stream it returns -1 and leaves the
                // buffer empty, so readUtf8 gives an empty string.
                source.read(buffer, 8192L)
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        // The type argument matches the function's return type, so the failure model can be
        // returned unchanged.
        val errResponse = exception.toResponse<OrderOperationModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to errorBodyStr,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // This returns from the function directly and skips the also block, so phase 2 logging
        // covers only responses the endpoint returned.
        return errResponse
    }.also {
        // Code 0 is success. Any other code logs the model's reason, data and xid, falling back to
        // the last tid when xid is null.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}
