/*
 * Asks the server to mark one sub-order as normal through orderApi, using the same error handling
 * as the abnormal variant. Only coroutine cancellation escapes as an exception. Being offline
 * throws UnknownHostException, which the local catch turns into an ApiException response. A server
 * reply with a non-zero code is logged in phase 2 and returned. Thrown failures are logged in
 * phase 1, and an HTTP 401 may invalidate the token held by TokenManager.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.subOrderMarkNormalRequest(
    stackTrace: String,
    subOrderId: String
): BaseModel<Any> {
    try {
        // This throw is not seen by the caller, because the catch below converts it into the
        // returned error model.
        return if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0,"msg" to "Network disconnect","stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        } else {
            val response = orderApi.markSubOrderNormal(
                mapOf(
                    "sub_order_id" to subOrderId
                )
            )
            // A non-zero code is not treated as an exception here; it is only logged before the
            // response is returned.
            if(response.code != 0){
                LogUtils.writeLog("apiError",mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
            }
            response
        }
    } catch (e: Throwable) {
        // Rethrown first, before any logging or mapping, so that cancelling the coroutine still
        // stops it.
        if (e is CancellationException) throw e
        var xid:String? = null
        var httpMsg:String? = null
        if(e is HttpException){
            if (e.code() == 401) {
                // 检查是否为“宽限期内的旧请求”
                if (TokenManager.isRecentlyRefreshed()){
                    // 情况A：正在PIN登录中收到旧请求的401：只记录，不做其他处理。
                    if(TokenManager.isRefreshRequested()){
                        LogUtils.writeLog("Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            ))
                    }
                    else{//情况B：请求所用Token仍为当前Token时使其失效，否则视为旧请求的401并忽略。
                        // The header comes from the raw request of this failed call, so a token
                        // that has been replaced since then does not match and the 401 is ignored.
                        val currentReqToken = e.response()?.raw()?.request?.header("Authorization")
                        if(currentReqToken?.removePrefix("Bearer ") == TokenManager.getCurrentToken()){
                            TokenManager.invalidateToken()
                        }
                        else{
                            LogUtils.writeLog("Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                ))
                        }
                    }
                }
                else {//情况C：不在宽限期内：使当前Token失效。
                    TokenManager.invalidateToken()
                }
            }
            // When the response carries no x-tid, the log falls back to
            // TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The error body is capped at 8192 bytes: a negative contentLength, meaning
                // unknown, uses 8192, and a smaller known length such as 120 reads only 120.
                val limit = minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L)
                source.read(buffer, limit)
                buffer.readUtf8()
            }
        }
        // ApiException.from classifies the throwable, and its type name is logged alongside the
        // response built from it.
        val exception = ApiException.from(e)
        val finalResponse = exception.toResponse<Any>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to finalResponse.code,
            "msg" to finalResponse.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        return finalResponse
    }
}
