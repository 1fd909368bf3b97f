/*
 * Fetches a shift's print details and handles errors in the same way as the ongoing-shift query.
 * Phase 0 means no network, phase 1 means a thrown error converted into a model, and phase 2 means
 * a reply whose business code is not 0. A 401 may invalidate the token in TokenManager, depending
 * on the refresh state and on which token the failed request carried.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.getShiftPrintDetailWithErrorHandler(
    stackTrace: String,
    shiftId: String
): BaseModel<PrintShiftDetailModel> = runCatching {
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
    api.getPrintShiftDetail(shiftId)
}.onSuccess {
    with(it) {
        // A nonzero code is only logged here; the reply is returned to the caller unchanged.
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
    // xid stays null for non-HTTP failures, so the log falls back to the last tid seen by
    // TidInterceptor.
    var xid: String? = null
    val apiEMsg = if (throwable is HttpException) {
        val code = throwable.code()
        if (code == 401) {
            // During the grace period after a refresh, a 401 may belong to a request that still
            // used the replaced token.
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
                    // This reads the bearer token that the failed request actually sent, with its
                    // prefix stripped, so it can be compared with the current token.
                    val token = throwable.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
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
                // A 401 outside the grace period always triggers invalidation.
                TokenManager.invalidateToken()
            }
        }
        xid = throwable.response()?.headers()?.get("x-tid")
        // 最多读取 8KB 的错误响应体
        throwable.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
            // Reading is capped at 8192 bytes: a length of -1 means unknown and reads the cap,
            // while a length of 500 reads 500.
            source.read(buffer, if (len < 0) 8 * 1024L else minOf(8 * 1024L, len))
            buffer.readUtf8()
        }
    } else null
    val originEx = throwable
    // ApiException.from maps any failure, including the offline UnknownHostException, to a type
    // and a response model.
    val throwable = ApiException.from(throwable)
    val model = throwable.toResponse<PrintShiftDetailModel>()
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
    // Every failure other than cancellation ends here with the converted model as the result.
    model
}
