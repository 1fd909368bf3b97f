package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import app.log.TidInterceptor
import app.galneza.api.GalneZaApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import java.net.HttpURLConnection
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException

/**
 * Shifts, settlements, tips and attendance. The calls live in extension functions beside this
 * class; each reaches the backend through api.
 */
class ChangeScheduleRepository(val api: GalneZaApi)

/**
 * Clocks in when isClockIn is true and clocks out otherwise. Failures are never rethrown. They
 * come back as a BaseModel, so callers must check code.
 */
suspend fun ChangeScheduleRepository.attendancePunchInOrOut(
    isClockIn: Boolean,
    params: Map<String, Any?>
): BaseModel<AttendanceResultModel?> {
    // This is captured before the call so every log phase carries the caller's stack rather than
    // the failure site.
    val stackTrace = Throwable().stackTraceToString()
    return runCatching {
        //无网络直接抛异常
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Offline is thrown as an HttpException with code -1 so it takes the same conversion
            // path as other failures. -1 never matches 401, so token handling is skipped.
            throw HttpException(
                Response.error<Any>(
                    -1,
                    null,
                )
            )
        }
        val api = this.api
        if (isClockIn) {
            api.punchIn(params)
        } else {
            api.punchOut(params)
        }
    }.onSuccess {
        // Phase 2 means the call returned but with a non-zero code. It is only logged and is still
        // returned unchanged.
        if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }.getOrElse { throwable ->
        val isHttpException = throwable is HttpException
        val (headerXid, bodyMsg) = if (throwable is HttpException) {
            if (throwable.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Outside the grace period every 401 triggers onUnauthorized. Inside it, only a
                // 401 whose request carried the current token does, and only when no PIN login is
                // running.
                if (TokenManager.isRecentlyRefreshed()) {
                    //PIN登录进行中收到旧的401，忽略
                    if(TokenManager.isRefreshRequested())
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                    //宽限期内
                    else{
                        //请求携带的token不是当前token，即为旧请求的401
                        val authHeader = throwable.response()?.raw()?.request?.header("Authorization")
                        // The "Bearer " prefix is stripped so the raw token is what gets compared.
                        if(authHeader?.removePrefix("Bearer ") != TokenManager.getCurrentToken())
                            LogUtils.writeLog("Exception", mapOf("msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                        else
                            TokenManager.invalidateToken()
                    }
                }else
                    TokenManager.invalidateToken()
            }
            // When this header is absent, the log falls back to TidInterceptor.lastTid.
            val headerXid = throwable.response()?.headers()?.get("x-tid")
            //最多读取8KB的错误响应体
            val bodyMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) reads up to 8192 bytes, 300 reads 300, and 20000 is
                // capped at 8192. A declared length of 0 reads nothing.
                val maxRead = if (contentLength < 0) 8 * 1024L else min(contentLength, 8 * 1024L)
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
            Pair(headerXid, bodyMsg)
        } else {
            Pair(null, null)
        }
        // Phase 1 covers any thrown failure, which is mapped to a model here.
        val exception = ApiException.from(throwable)
        val model = exception.toResponse()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable::class.java.simpleName,
                "e.code" to if (isHttpException) (throwable as HttpException).code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to bodyMsg,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (headerXid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        model
    }
}
