/*
 * Requests an order price calculation with caller-built params and returns a
 * BaseModel<OrderCalculateModel>, turning every failure except coroutine cancellation into a model
 * instead of an exception. An offline device is logged as phase 0, a thrown call as phase 1 and a
 * returned non-zero code as phase 2, all tagged apiError with the caller's stackTrace. On a 401,
 * TokenManager state and the token the request carried decide whether the current token is
 * invalidated.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * params is passed to calculateOrder unchanged; failures come back as the model from
 * ApiException.toResponse, not as exceptions.
 */
suspend fun OrderRepository.orderCalculateHandled(stackTrace: String, params: Map<String, Any?>) : BaseModel<OrderCalculateModel> {
    return try {
        // Phase 0 logs the offline case. The UnknownHostException then sends it through the
        // catch block like any HTTP failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf("phase" to 0, "msg" to "Network disconnect","stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        // As the value of the try expression, this result is what the also block inspects for a
        // non-zero code.
        orderApi.calculateOrder(params)

    } catch (e: Throwable) {
        // Cancellation must propagate, so it is rethrown before it can be logged or mapped to an
        // error model.
        if (e is CancellationException) throw e
        // Only an HttpException sets this, from the x-tid header; when it stays null the log uses
        // TidInterceptor.getLastTid().
        var xid: String? = null
        // Up to 8192 bytes of the error body; null when the failure is not HTTP or no error body
        // exists.
        var httpMsg: String? = null
        if(e is HttpException) {
            if(e.code() == 401) {
                // During the window after a refresh, a 401 may belong to an older request, so it
                // is ignored unless the request's token matches the current one; after the window
                // every 401 invalidates.
                if (TokenManager.isRecentlyRefreshed()) {
                    if(TokenManager.isRefreshRequested()){
                        //PIN登录进行中收到的401视为旧请求的401，忽略
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }else{
                        // A request without an Authorization header yields null here and is
                        // treated as old, unless the current token is null as well.
                        val requestedWithToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if(requestedWithToken != TokenManager.getCurrentToken()) {
                            //发送请求时使用的token与本地token不一致，说明是旧请求返回的401，则宽限期内忽略此401
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        }else{
                            //本地token尚未更新
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    //overtime out and invalidate current token
                    TokenManager.invalidateToken()
                }
            }

            xid = e.response()?.headers()?.get("x-tid")

            // use closes the source after the read, whether or not it succeeds.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A length of -1 (unknown) requests 8192 bytes; a 50000-byte body requests 8192
                // and a 120-byte body 120. A single read may return fewer bytes than requested.
                val byteCount = e.response()?.errorBody()?.contentLength() ?: 0L
                // 最多读取8KB
                source.read(buffer, if (byteCount < 0L) 8192L else minOf(8192L, byteCount))
                buffer.readUtf8()
            }
        }
        // Maps the throwable, including the synthetic UnknownHostException, to an ApiException
        // whose toResponse builds the returned model.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<OrderCalculateModel>()

        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )

        // Leaves the function at once, bypassing also, so a failure is logged as phase 1 only and
        // never as phase 2.
        return response
    }.also {
        // Code 0 counts as success and is not logged; any other code from a normal response is
        // logged with its reason and data.
        if (it.code != 0) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf<String,Any?>(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
