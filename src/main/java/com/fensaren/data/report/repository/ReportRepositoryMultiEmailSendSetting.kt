/*
 * Fetches a shop's multi-email send setting through reportApi and returns every failure except
 * coroutine cancellation as a BaseModel rather than an exception. Logging happens in up to three
 * phases. Phase 0 covers a device with no connection, phase 1 covers any caught throwable, and
 * phase 2 covers a response that arrived with a nonzero code. A 401 also goes to TokenManager,
 * which may invalidate the current token depending on whether a refresh just happened.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReportRepository.apiErrorHandlerMultiEmailSendSetting(
    shopId: String,
    stackTrace: String
): BaseModel<MultiEmailSendSettingModel> {
    // Both are set only in the catch branch for an HttpException. For network or other errors they
    // stay null, and the log falls back to TidInterceptor.getLastTid().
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
        reportApi.getMultiEmailSendSetting(shopId)
    } catch (t: Throwable) {
        // Cancellation must propagate so the coroutine actually stops; turning it into an error
        // model would let a cancelled caller keep running.
        if (t is CancellationException) throw t
        if (t is HttpException && t.code() == 401) {
            val tm = TokenManager
            // Within the refresh grace window a 401 may belong to a request sent with the old
            // token, so the token is dropped only when the request carried the current one.
            if (tm.isRecentlyRefreshed()) {
                if (tm.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // This is the bearer token the failed request actually sent. If the header is
                    // absent, tk is null, which differs from any non-null current token, so the
                    // 401 is ignored.
                    val tk = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (tk != tm.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        tm.invalidateToken()
                    }
                }
            } else {
                // Outside the grace window every 401 invalidates the token.
                tm.invalidateToken()
            }
        }
        if (t is HttpException) {
            reqTid = t.response()?.headers()?.get("x-tid")
            httpMsg = t.response()?.errorBody()
                ?.source()?.use { src ->
                    val buffer = Buffer()
                    // For example, a 20000-byte body reads 8192 bytes and a 300-byte body reads
                    // 300.
                    val len = t.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时 contentLength 为 -1，最多读取 8192 字节
                    src.read(buffer, if (len < 0L) 8192L else minOf(8192L, len))
                    buffer.readUtf8()
                }
        }
        // Above, only the status and body text are read directly; turning the throwable into a
        // code and message is left to ApiException.from and toResponse.
        val err = ApiException.from(t)
        val model = err.toResponse<MultiEmailSendSettingModel>()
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
        // This returns from the whole function, so the .also block below never receives error
        // models and a failure is logged only once, in phase 1.
        return model
    }.also { res ->
        if (res.code != 0) {
            // A body that parsed but carries a nonzero business code is logged here; xid prefers
            // the id from the body over the last recorded one.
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
