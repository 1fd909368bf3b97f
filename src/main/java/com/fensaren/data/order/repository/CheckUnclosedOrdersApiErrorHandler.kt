/*
 * Calls the unclosed-orders endpoint for a shop and returns a BaseModel for failures instead of
 * throwing, except for coroutine cancellation. A lost network throws inside the try, so it takes
 * the ordinary failure path. In the catch, an HTTP 401 may invalidate the token via TokenManager.
 * The error body and the trace id are then read, and the throwable is mapped through ApiException
 * and logged as phase 1. Calls that return normally but carry a non-zero code are logged as phase
 * 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.checkUnclosedOrdersApiErrorHandler(
    stackTrace: String,
    shopId: String
): BaseModel<UnclosedOrdersModel> {
    // The try is an expression whose value is the API response, and the .also block only ever
    // receives that value.
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        orderApi.checkUnclosedOrders(shopId, false)
    } catch (e: Throwable) {
        // Rethrown so that cancelling the calling coroutine keeps propagating and is not turned
        // into an error response.
        if (e is CancellationException) throw e
        // 401处理：区分是新请求失败还是旧请求失败
        if (e is HttpException && e.code() == 401) {
            // 检查是否刚刚刷新过token
            if (TokenManager.isRecentlyRefreshed()) {
                // 检查PIN登录是否正在进行中，如果是，则忽略该401
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 获取请求头中携带的token，判断是否是旧请求
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Example: the header "Bearer abc" yields "abc", and if the current token is
                    // also "abc", the refreshed token itself was rejected, so it is invalidated. A
                    // request without an Authorization header yields null, which differs from any
                    // non-null current token, so that 401 is ignored.
                    val currentToken = TokenManager.getCurrentToken()

                    // 如果请求token与当前刷新后的token不一致，说明是旧请求，忽略
                    if (requestToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 新token请求失败，触发PIN登录流程
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // 不是刚刷新过token，正常触发PIN登录流程
                TokenManager.invalidateToken()
            }
        }
        var xid: String? = null
        var httpMsg: String? = null
        // Both values stay null for non-HTTP throwables such as the offline UnknownHostException,
        // and xid then falls back to the last trace id when logging.
        if (e is HttpException) {
            xid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多8192字节
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                Buffer().apply {
                    // Reads up to the declared length, capped at 8192: a length of 300 reads 300,
                    // 20000 reads 8192, and an unknown length of -1 reads up to 8192.
                    source.read(
                        this,
                        (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0) 8192L else min(8192L, it) }
                    )
                }.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val res = apiException.toResponse<UnclosedOrdersModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to res.code,
                "msg" to res.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // Leaves the function directly, so the phase-2 logging below is skipped for
        // exception-mapped results.
        return res
    }.also {
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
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
