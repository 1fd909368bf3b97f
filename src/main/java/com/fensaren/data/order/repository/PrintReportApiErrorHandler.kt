/*
 * Sends a report print request through cloudPrinterApi and, for request failures, returns a
 * BaseModel instead of throwing. Coroutine cancellation is the exception and is still thrown.
 * Every other failure, including a missing network, goes to one catch block. That block may
 * invalidate the session token on a 401, collects the trace id and a capped slice of the error
 * body, converts the throwable through ApiException, and logs it as phase 1. A call that completes
 * but returns a nonzero code is logged as phase 2, and phase 0 marks the offline case.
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

/**
 * params goes unchanged to printReport. stackTrace is only copied into the apiError and Exception
 * log entries.
 */
suspend fun CloudPrinterRepository.printReportApiErrorHandler(
    stackTrace: String,
    params: Map<String, Any?>
) : BaseModel<Any> {
    val model = try {
        // When this check fails, the request is never sent. The UnknownHostException below goes down the
        // same catch path, so it gets a phase-1 log and a converted model like any HTTP error.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        cloudPrinterApi.printReport(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops. Catching Throwable would
        // otherwise turn it into an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 clears the token only when it cannot be blamed on a request sent before a
            // recent refresh. Outside the grace window it always invalidates, while a refresh is
            // requested it only logs, and otherwise it compares tokens.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // 宽限期内，不再无脑清除token
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        // This is the token the failed request carried, without its Bearer prefix.
                        // If both this value and the current token are null, they compare equal
                        // and the token is invalidated.
                        val requestToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        val currentToken = TokenManager.getCurrentToken()
                        if (requestToken == currentToken) {
                            TokenManager.invalidateToken()
                        } else {
                            // token变了，说明是旧请求的401，忽略
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // This is the server trace id from the x-tid header. When the header is absent, the
            // phase-1 log falls back to the last tid seen by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            // use closes the error body source after reading. A 200-byte body requests 200 bytes
            // and a 20000-byte body requests 8192, though a single read may return fewer bytes
            // than requested.
            httpMsg = e.response()?.errorBody()?.source()?.use {
                Buffer().let { buf ->
                    // Read at most 8 KB; an unknown length (-1) also reads up to 8 KB
                    val length = e.response()?.errorBody()?.contentLength() ?: 0L
                    it.read(buf, if (length < 0) 8192L else minOf(8192L, length))
                    buf.readUtf8()
                }
            }
        }

        // ApiException maps the throwable, including the offline UnknownHostException, to the
        // model returned to the caller.
        val apiException = ApiException.from(e)
        val handleBaseModel = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to handleBaseModel.code,
                "msg" to handleBaseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        // Returning here skips the phase-2 check, so each failure is logged once.
        return handleBaseModel
    }
    // A call that reached the server can still report a business error through a nonzero code.
    // That case is logged, and the model is returned unchanged.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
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
