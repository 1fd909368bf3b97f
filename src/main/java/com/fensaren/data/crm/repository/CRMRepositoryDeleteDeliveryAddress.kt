/*
 * Calls the CRM API to delete a delivery address and returns a BaseModel error response instead of
 * throwing for every failure except coroutine cancellation. Failures are logged in phases: 0 when
 * there is no connectivity, 1 for any caught throwable, and 2 for a returned model with a nonzero
 * code. On an HTTP 401 it uses TokenManager to decide whether to invalidate the current token or
 * ignore the 401 as coming from an older request.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.deleteDeliveryAddressWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    return try {
        // The offline check throws into the catch below, so an offline call is logged as phase 0
        // and then again as phase 1.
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
        this.crmApi.deleteDeliveryAddress(params)
    } catch (t: Throwable) {
        // Rethrown so that cancelling the caller's coroutine is not turned into an error response.
        if (t is CancellationException) throw t
        // 注意：401 处理逻辑
        if (t is HttpException && t.code() == 401) {
            // Within the recent-refresh window, a 401 invalidates the token only when no refresh
            // is requested and the request carried the current token. Outside the window, every
            // 401 invalidates it.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // removePrefix leaves a header without "Bearer " unchanged. A missing header
                    // gives null, which differs from any non-null current token, so nothing is
                    // invalidated.
                    val requestToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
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

        val xid = if(t is HttpException) t.response()?.headers()?.get("x-tid") else null
        val httpMsg = if(t is HttpException) t.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // If there is no error body, this block does not run. A declared length of 20000 reads
            // at most 8192 bytes, and a length of 0 reads nothing.
            val contentLength = t.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length is reported as -1; read up to the cap then
            source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            buffer.readUtf8()
        } else null
        val apiException = ApiException.from(t)
        val errorResp = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to if(t is HttpException) t.code() else "",
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning here exits the function, so the phase 2 check below only sees models returned
        // by the API call itself.
        return errorResp
    }.let {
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
                ),
                force = true
            )
        }
        it
    }
}
