/*
 * Sends a cancel request for a shop's delivery order and returns a BaseModel in every case except
 * coroutine cancellation, which is rethrown. Control takes one of three logged paths: phase 0 when
 * the device is offline, phase 1 when the call throws, and phase 2 when the call returns a body
 * whose code is not 0. A 401 also calls into TokenManager, which may invalidate the current token
 * depending on refresh state and on which token the request carried. The caller supplies
 * stackTrace so every log entry records where the request started.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns the server's own BaseModel on a normal response, or the model built by
 * ApiException.toResponse when anything is thrown.
 */
suspend fun OrderRepository.historyOnlineOrderCancelHandled(stackTrace: String, shopId: String, orderId: String): BaseModel<Any> {

    return try {
        // The offline case is logged as phase 0. An UnknownHostException then sends
        // it through the same catch handling.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf("phase" to 0, "msg" to "Network disconnect","stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        // The API result becomes the value of the try expression, so only a call that completes
        // normally reaches the also block below.
        orderApi.cancelDeliveryOrder(
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId
            )
        )
    } catch (e: Throwable) {
        // Rethrown before anything else so that coroutine cancellation still stops the caller and
        // is not logged or turned into an error model.
        if (e is CancellationException) throw e
        // Holds the x-tid response header, set only for HttpException; otherwise the log falls
        // back to TidInterceptor.getLastTid().
        var httpCode: String? = null
        // Error body text of at most 8192 bytes; it stays null for non-HTTP failures or when the
        // response has no error body.
        var httpMsg: String? = null
        if(e is HttpException) {
            if(e.code() == 401) {
                // A 401 shortly after a refresh may come from a request sent with the old token,
                // so it is checked before invalidating; outside that window any 401 invalidates
                // the token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if(TokenManager.isRefreshRequested()){
                        //PIN登录进行中收到的401视为旧请求的401，忽略
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf<String, Any?>("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }else{
                        // The token the request was actually sent with, without its Bearer prefix;
                        // a missing header gives null, which counts as a mismatch unless
                        // getCurrentToken() also returns null.
                        val requestedWithToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if(requestedWithToken != TokenManager.getCurrentToken()) {
                            //发送请求时使用的token与本地token不一致，说明是旧请求返回的401，则宽限期内忽略此401
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf<String, Any?>("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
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
            httpCode = e.response()?.headers()?.get("x-tid")
            // use closes the error body source once the text is read, even if reading throws.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // contentLength() is -1 when the length is unknown, so 8192 is requested; for
                // example 20000 requests 8192, 300 requests 300, and 0 reads nothing and gives an
                // empty string.
                val byteCount = e.response()?.errorBody()?.contentLength() ?: 0L
                // 最多读取8KB
                source.read(buffer, if (byteCount < 0L) 8192L else minOf(8192L, byteCount))
                buffer.readUtf8()
            }
        }
        // Classifies the throwable, including the UnknownHostException thrown by the offline
        // check; its type name goes into the phase 1 log.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf<String,Any?>(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (httpCode ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returns from the function directly, so the also block and its phase 2 log never run for
        // thrown failures.
        return response
    }.also {
        // Phase 2 covers responses that arrived normally but carry a non-zero code; xid comes from
        // the model, or else from the last tid.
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
