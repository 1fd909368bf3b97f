/*
 * Fetches the top dish category report through reportApi and converts every outcome except
 * cancellation into a BaseModel. The error handling matches topDishCategoryDetailReport: an
 * offline check, 401 token invalidation rules via TokenManager, and force-logged "apiError"
 * entries in phases 0, 1 and 2. The stackTrace argument appears only in the log entries.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

suspend fun ReportRepository.topDishCategoryReport(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<TopDishCategoryReportModel> {
    // model is assigned only when the call returns; thrown errors leave through the catch block's
    // return.
    val model = try {
        if (NetworkUtils.isConnected()){
            reportApi.topDishCategoryReport(
                params = params,
            )
        }else {
            val message = "Network disconnect"
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to message,
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // The thrown UnknownHostException is caught just below, so the offline case also
            // produces a phase 1 log and a reply from ApiException.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation must propagate so the calling coroutine can stop, rather than receiving an
        // error reply.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Within the recent-refresh window, a 401 is logged and ignored while a refresh is
            // requested. Otherwise it is compared against the current token. Outside the window,
            // the token is invalidated at once.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // a 401 for a request sent with an older token is ignored
                    val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // A request without an Authorization header yields a null token, which counts
                    // as older whenever the current token is non-null.
                    if (token != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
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
        // Non-HTTP errors give no xid here, so the log uses TidInterceptor.getLastTid() instead.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val bodyError =
            (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A missing body length becomes 0, so nothing is read and the text is empty. A
                // 5000-byte body reads at most 5000 bytes, a 10000-byte body at most 8192, and -1
                // at most 8192.
                val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) reads up to the same 8 KiB limit
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        // ApiException.from classifies the throwable; its type name is logged, and its response
        // form becomes the reply.
        val apiException = ApiException.from(e)
        val reply = apiException.toResponse<TopDishCategoryReportModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to reply.code,
                "msg" to reply.msg,
                "httpMsg" to bodyError,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        return reply
    }
    // A code other than 0 is a server-side failure that arrives without an exception. It is logged
    // as phase 2, and the model is still returned as is.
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
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return model
}
