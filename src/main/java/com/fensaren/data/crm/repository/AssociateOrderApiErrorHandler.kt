/*
 * Calls one of two split-checkout-bill endpoints on the CRM API and turns any failure into a
 * BaseModel rather than letting it propagate. When the device is offline it throws before any
 * request, so the offline case runs through the same catch path. Logging happens in three phases:
 * 0 for offline, 1 for a caught exception with HTTP details, and 2 for a returned result whose
 * code is nonzero. A 401 may invalidate the stored token through TokenManager, unless a refresh is
 * under way or the failed request carried a token other than the current one.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.jvm.internal.Ref
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun associateOrderApiErrorHandler(
    stackTrace: String,
    userId: String?,
    repository: CRMRepository,
    params: Ref.ObjectRef<Map<String, Any?>>
): BaseModel<Any> {
    // The try expression's value is the API result; the catch path returns its own response
    // directly, so the apply block below runs only on results the API call returned.
    return try {
        //离线直接抛错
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

        if (userId == null) {
            // A null userId picks the cancel call and any other value picks the associate call;
            // params is read through its element only at call time.
            repository.crmApi.cancelSplitCheckoutBill(params.element as Map<String, Any>)
        } else {
            repository.crmApi.associateSplitCheckoutBill(params.element as Map<String, Any>)
        }

    } catch (e: Throwable) {
        // Rethrowing cancellation keeps coroutine cancellation working; catching it as an API
        // error would turn a cancelled call into an error response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Within the recent-refresh window a 401 may come from a request sent with an
                // older token. The token is invalidated there only when no refresh is requested
                // and the request's Bearer token equals the current one; outside the window every
                // 401 invalidates.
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
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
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
                } else TokenManager.invalidateToken()
            }
            // The x-tid from the response headers is preferred in the log, and
            // TidInterceptor.getLastTid() fills in when it is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = okio.Buffer()
                // Reads at most 8192 bytes, so a 20000-byte body yields its first 8192. A negative
                // length reads up to 8192 bytes.
                val peekSize = minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L).coerceAtLeast(0L)
                it.read(buffer, peekSize)
                buffer.readUtf8()
            }
        }

        // ApiException.from classifies the throwable, and toResponse builds the BaseModel returned
        // to the caller in place of the API result.
        val exception = ApiException.from(e)
        val response = exception.toResponse<Any>()
    //接口异常
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        return response
    }.apply {
    //接口异常
        if (this.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
