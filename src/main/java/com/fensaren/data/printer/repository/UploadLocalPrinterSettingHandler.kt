/*
 * Uploads a map of local printer settings through printerApi.uploadLocalPrinterSetting and
 * converts any failure other than coroutine cancellation into a BaseModel rather than an
 * exception. Logging uses the "apiError" tag in three phases: phase 0 for no network, phase 1 for
 * a thrown error, and phase 2 for a response whose code is not 0. A 401 response may invalidate
 * the token in TokenManager, but within a recent refresh it is ignored when a refresh is requested
 * or the request carried an older token. Errors return early from the catch, so only genuine
 * responses reach the phase 2 check.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.TidInterceptor
import app.log.LogUtils
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The params map is passed to the API unchanged; stackTrace only feeds the log entries.
 */
suspend fun PrinterRepository.uploadLocalPrinterSetting(params: Map<String, Any>, stackTrace: String=""): BaseModel<Any> {
    return try {
        if(!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Offline is raised as an UnknownHostException so it takes the same mapping and
            // phase 1 log as a real failure.
            throw UnknownHostException("Network disconnect")
        }
        printerApi.uploadLocalPrinterSetting(params)
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working instead of reporting it as an API
        // error.
        if (e is CancellationException) throw e
        if (e is retrofit2.HttpException) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the session
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested, any 401 in the window is logged and dropped
                    // without comparing tokens.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The Authorization header is read from the raw request that got the 401,
                        // so a call sent before the refresh keeps its old token and is not treated
                        // as a current session failure.
                        val sentToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (sentToken != TokenManager.getCurrentToken()) {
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
        }

        // The x-tid value comes from this response's headers; the log uses the interceptor's last
        // tid only when it is null.
        val xid = if (e is retrofit2.HttpException) e.response()?.headers()?.get("x-tid") else null
        // Reads at most 8 KB of the error body for the log
        val httpMsg = if (e is retrofit2.HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // For example, an unknown length of -1 reads up to 8192 bytes, 512 reads 512, and
                // 50000 is capped at 8192; with no error body the length defaults to 0.
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192, contentLength))
                buffer.readUtf8()
            }
        } else null
        // The thrown error is turned into a typed ApiException, whose response model is logged and
        // then returned.
        val repoEx = ApiException.from(e)
        val model = repoEx.toResponse<Any>()
        val logMap = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to repoEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logMap, force = true)
        // Returning here leaves the function directly, so the phase 2 logging in also never runs
        // on this path.
        return model
    }.also {
        // Code 0 is the only value treated as success; anything else from the server is logged
        // with its reason and data.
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
    }
}
