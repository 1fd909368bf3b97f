/*
 * Requests report print data for the given params map through reportApi and hands back every
 * failure except coroutine cancellation as a BaseModel instead of throwing. Phase 0 is logged when
 * the device reports no connection, phase 1 for any caught throwable, and phase 2 when a response
 * arrives with a nonzero code. A 401 is also reported to TokenManager, which invalidates the token
 * unless a recent refresh makes the request look stale.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReportRepository.apiErrorHandlerReportPrintDataByTypes(
    params: Map<String, Any?>,
    stackTrace: String
): BaseModel<ReportPrintDataModel> {
    // These stay null unless the failure is an HttpException; in that case the x-tid header and up
    // to 8192 bytes of the error body are captured for the phase 1 log.
    var httpMsg: String? = null
    var reqTid: String? = null
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // 无网络时构造 UnknownHostException，交由下方统一处理
            throw UnknownHostException("Network disconnect")
        }
        reportApi.getReportPrintDataByTypes(params)
    } catch (t: Throwable) {
        // Rethrowing keeps structured cancellation working, because the caller would otherwise
        // receive an error model after being cancelled.
        if (t is CancellationException) throw t
        if (t is HttpException && t.code() == 401) {
            val tm = TokenManager
            // Right after a refresh, a 401 from an in-flight request that used an older token must
            // not wipe the new token.
            if (tm.isRecentlyRefreshed()) {
                if (tm.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // A missing Authorization header gives null here, which never equals a
                    // non-null current token and so counts as an old request.
                    val tk = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (tk != tm.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        tm.invalidateToken()
                    }
                }
            } else {
                // Outside the grace window any 401 invalidates the token.
                tm.invalidateToken()
            }
        }
        if (t is HttpException) {
            reqTid = t.response()?.headers()?.get("x-tid")
            httpMsg = t.response()?.errorBody()
                ?.source()?.use { src ->
                    val buffer = Buffer()
                    // For example, a declared length of 50000 reads 8192 bytes, and a length of
                    // 120 reads 120.
                    val len = t.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时 contentLength 为 -1，最多读取 8192 字节
                    src.read(buffer, if (len < 0L) 8192L else minOf(8192L, len))
                    buffer.readUtf8()
                }
        }
        // The code, msg and type written below come from the throwable via ApiException.from and
        // toResponse, not from the error body text.
        val err = ApiException.from(t)
        val model = err.toResponse<ReportPrintDataModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t::class.java.simpleName,
                "e.code" to if (t is HttpException) t.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to err.type.name,
                "cause" to (t.cause?.let { c -> c::class.java.simpleName } ?: "null"),
                "xid" to (reqTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This is a function-level return that skips the .also block, so phase 2 only ever sees
        // responses that reached the caller from reportApi.
        return model
    }.also { res ->
        if (res.code != 0) {
            // This runs for a successful call whose model code is nonzero; the body's own xid is
            // preferred, with TidInterceptor.getLastTid() as the fallback.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to res.code,
                    "msg" to res.msg,
                    "reason" to res.reason,
                    "data" to res.data,
                    "xid" to (res.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
