/*
 * Fetches the top dish category detail report through reportApi and always hands back a BaseModel
 * instead of throwing, except on coroutine cancellation. A connectivity check comes first. Any
 * failure, including the offline case, is turned into a reply by ApiException.from and toResponse.
 * A 401 may invalidate the token through TokenManager. Failures are force-logged under "apiError"
 * with a phase: 0 for offline, 1 for a thrown error, 2 for a server code other than 0. The
 * caller's stackTrace string is used only in these logs.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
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

suspend fun ReportRepository.topDishCategoryDetailReport(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<TopDishCategoryDetailReportModel> {
    // The try is an expression, so model is set only on success; the catch block returns its own
    // reply early.
    val model = try {
        if (NetworkUtils.isConnected()){
            reportApi.topDishCategoryDetailReport(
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
            // Throwing here sends the offline case into the catch below, so it is logged twice:
            // once as phase 0 and once as phase 1.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation from being swallowed and turned into an error
        // reply.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Outside the recent-refresh window, every 401 invalidates the token. Inside it, the
            // 401 is only logged while a refresh is requested; otherwise the token sent with the
            // request decides.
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
                    // If the Authorization header or the response is missing, token is null, and a
                    // null token differs from any non-null current token.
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
        // This is null for errors that are not HttpException; the phase 1 log then falls back to
        // TidInterceptor's last tid.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val bodyError =
            (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // With no error body length, the limit falls back to 0, so nothing is read.
                // Examples: 20000 bytes reads at most 8192, 300 reads at most 300, and an unknown
                // length (-1) reads at most 8192. A single read may return fewer bytes. The use
                // block closes the source afterwards.
                val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) reads up to the same 8 KiB limit
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        // The reply built from the mapped exception is what the caller receives for every thrown
        // failure.
        val apiException = ApiException.from(e)
        val reply = apiException.toResponse<TopDishCategoryDetailReportModel>()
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
    // The server answered but reported a code other than 0. The model is only logged as phase 2
    // and is still returned unchanged.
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
