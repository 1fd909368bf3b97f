/*
 * Fetches the income report through reportApi and turns every failure except cancellation into an
 * error BaseModel built by ApiException. Each failure is logged under "apiError" with a phase: 0
 * when offline, 1 when the call throws, 2 when a reply carries a non-zero code. A 401 may
 * invalidate the token in TokenManager, depending on its refresh state and on which token the
 * failed request sent.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReportRepository.getIncomeReport(params: Map<String, Any?>): BaseModel<PaymentReportModel> {
    // Captured on entry, before any suspension, so every log entry shows the caller's path rather
    // than the coroutine's resume stack.
    val __stackTrace = Throwable().stackTraceToString()

    return try {
        // Throws into the catch below, so being offline is reported like any other failure, after
        // its own phase 0 entry.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to __stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        reportApi.getIncomeReport(params)
    } catch (e: Throwable) {
        // Rethrown so cancelling the caller is not turned into an error response and logged.
        if (e is CancellationException) throw e
        val httpE = e as? HttpException
        if (httpE?.code() == 401) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
            if (TokenManager.isRecentlyRefreshed()) {
                // Within the recent-refresh window, a 401 is ignored while a refresh is requested;
                // otherwise the token is invalidated only if the failed request sent the current
                // token.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to __stackTrace))
                } else {
                    val req401Token = httpE?.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (req401Token != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to __stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val tid = httpE?.response()?.headers()?.get("x-tid")
        val httpMsg = httpE?.response()?.errorBody()?.source()?.use { source ->
            val buffer = okio.Buffer()
            // Reads at most the declared body length, capped at 8192 bytes; an unknown length (-1)
            // falls back to 8192, so a 300-byte body reads up to 300 bytes.
            source.read(buffer, minOf(8192L, httpE.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
            buffer.readUtf8()
        }
        val apiException = ApiException.from(e)
        val errorRsp = apiException.toResponse<PaymentReportModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpE?.code() ?: ""),
                "code" to errorRsp.code,
                "msg" to errorRsp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to __stackTrace,
            ),
            force = true
        )
        // A non-local return, so the apply block runs only on replies from reportApi, never on
        // this built error.
        return errorRsp
    }.apply {
        if (code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to __stackTrace,
                ),
                force = true
            )
        }
    }
}
