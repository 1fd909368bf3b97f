/*
 * Calls the pre-offline-checkout endpoint with the given params and turns any failure into a
 * BaseModel, so callers get a model instead of an exception, except for coroutine cancellation,
 * which is rethrown. A missing connection is logged as phase 0 and then raised, so it joins the
 * failure path. On that path a 401 updates token state, the error is mapped through ApiException,
 * logged as phase 1 and returned from the catch block. Only a response that arrives without
 * throwing reaches the final block, which logs it as phase 2 when its code is not 0.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.preOfflineCheckoutErrorHandler(
    stackTrace: String,
    params: Map<String, Any>,
): BaseModel<PreOfflineCheckout> {
    try {
        if (NetworkUtils.isConnected()) {
            checkoutApi.preOfflineCheckout(params)
        } else {
            LogUtils.writeLog(
                "apiError", mutableMapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // When offline, an UnknownHostException is raised so it goes through the same
            // mapping and logging as server errors.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation is checked first so a cancelled coroutine stops instead of being turned
        // into an error model and logged.
        if (e is CancellationException) throw e
        // A 401 caused by a request that still carried an outdated token is ignored; otherwise the token is invalidated.
        if (e is HttpException && e.code() == 401) {
            // Outside the recent-refresh window the token is invalidated at once; inside it, the
            // request's token is compared with the current one first.
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                   // This is null when the response or the Authorization header is missing.
                   val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken  = TokenManager.getCurrentToken()
                    if(requestToken != currentToken){
                        LogUtils.writeLog(
                            "Exception",
                            mutableMapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }else{
                        TokenManager.invalidateToken()
                    }
                } else {
                    LogUtils.writeLog(
                        "Exception",
                        mutableMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        // Non-HTTP failures, such as the offline case, leave this null, and the phase-1 log then
        // falls back to TidInterceptor.getLastTid().
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val bodyStr = (e as? HttpException)?.response()?.errorBody()?.let { body ->
            body.source().use { source ->
                val buffer = Buffer()
                // Example: a 300-byte body asks for 300 bytes, a 20000-byte body asks for 8192,
                // and a length of 0 gives an empty string.
                val contentLength = body.contentLength()
                // Read at most 8 KB of the error body; an unknown length (-1) also reads up to that limit.
                source.read(buffer, if (contentLength < 0) 8192L else 8192L.coerceAtMost(contentLength))
                buffer.readUtf8()
            }
        }
        // The mapped model's code and msg come from ApiException, not from the body read above,
        // which is only logged.
        val apiException = ApiException.from(e)
        val model = apiException.toResponse<PreOfflineCheckout>()
        LogUtils.writeLog(
            "apiError", mutableMapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to bodyStr,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        // Returning here leaves the whole function, so the let below only receives models from
        // calls that did not throw.
        return model
    }.let { model ->
        if (model.code != 0) {
            LogUtils.writeLog(
                "apiError", mutableMapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        return model
    }
}
