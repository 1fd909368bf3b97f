/*
 * Wraps the shop's ongoing-shift query so that callers get a BaseModel instead of an exception;
 * coroutine cancellation is the one exception that is rethrown. A connectivity check runs first. A
 * reply with a nonzero code is logged as phase 2 and still returned. Any thrown error is logged as
 * phase 1 and turned into a model through ApiException.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.getOnGoingShiftWithErrorHandler(
    stackTrace: String,
    shopId: String
): BaseModel<OngoingShiftModel> = runCatching {
    // When offline, throwing UnknownHostException inside runCatching sends this case through the
    // same getOrElse conversion as a real network failure.
    if (!NetworkUtils.isConnected()) {
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            force = true
        )
        throw UnknownHostException("Network disconnect")
    }
    api.queryHaveOngoingShift(shopId)
}.onSuccess {
    with(it) {
        if (code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}.getOrElse { throwable ->
    if (throwable is CancellationException) throw throwable
    var xid: String? = null
    // apiEMsg holds the error body text for HTTP failures and is null for every other exception.
    val apiEMsg = if (throwable is HttpException) {
        val code = throwable.code()
        if (code == 401) {
            // A 401 that arrives soon after a token refresh may come from a request sent before
            // that refresh. While a PIN login refresh is requested, such a 401 is only logged.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        tag = "Exception",
                        data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace,
                        )
                    )
                } else {
                    val token = throwable.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // If the token sent in the header differs from the current one, the request
                    // carried an old token and the 401 is ignored. If they match, the current
                    // token was rejected and is invalidated.
                    if (token != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the refresh window, every 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        xid = throwable.response()?.headers()?.get("x-tid")
        // 最多读取 8KB 的错误响应体
        throwable.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) reads up to 8 KB; otherwise it reads the smaller of 8192 and
            // the length. For example, a length of 20000 gives 8192 and a length of 300 gives 300.
            source.read(buffer, if (len < 0) 8 * 1024L else minOf(8 * 1024L, len))
            buffer.readUtf8()
        }
    } else null
    // The original exception is kept because the next line shadows the name throwable, and the log
    // still needs its class, HTTP code and cause.
    val originEx = throwable
    val throwable = ApiException.from(throwable)
    val model = throwable.toResponse<OngoingShiftModel>()
    LogUtils.writeLog(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to originEx.javaClass.simpleName,
            "e.code" to (if (originEx is HttpException) originEx.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to apiEMsg,
            "type" to throwable.type.name,
            "cause" to (originEx.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    model
}
