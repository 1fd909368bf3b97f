/*
 * Fetches a shop shift's operations of one type from api.listShiftOperations and always hands back
 * a BaseModel. A connectivity check runs first. A reply with a non-zero code is logged and
 * returned unchanged. Every throw goes to handleOperationDetailError, which may invalidate the
 * session token on a 401, captures part of the HTTP error body, logs the failure and returns the
 * model that ApiException builds. The caller's stackTrace string is used only in these logs.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.SpecialCaseItemModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except to propagate coroutine cancellation: any other failure, including the
 * offline check, comes back as a BaseModel built by handleOperationDetailError.
 */
suspend inline fun ChangeScheduleRepository.operationDetail(
    stackTrace: String,
    shopId: String,
    shiftId: String,
    operationType: String,
): BaseModel<BaseListModel<SpecialCaseItemModel>> =
    try {
        // The offline case is logged as phase 0 and then thrown, so that the catch below turns it
        // into the same kind of error model as a real network failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        this.api.listShiftOperations(
            mapOf(
                "shop_id" to shopId,
                "shift_id" to shiftId,
                "operation_type" to operationType
            )
        ).also {
            // A code of 0 counts as success. Any other code is logged as phase 2, but also returns
            // the receiver, so the caller still gets that model with its code and msg. The xid in
            // the log falls back to the last tid that TidInterceptor saw.
            if (it.code != 0) {
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
            }
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation lets the coroutine stop. Without this line, catching Throwable
        // would swallow it and return an error model instead.
        if (e is CancellationException) throw e
        handleOperationDetailError(e, stackTrace)
    }

suspend inline fun <T> ChangeScheduleRepository.handleOperationDetailError(
    e: Throwable,
    stackTrace: String
): BaseModel<T> {
    var xTid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        // A 401 from a stale request is ignored while a PIN login runs or within the grace period
        if (e.code() == 401) {
            // The token is invalidated except within the recent-refresh window, when a refresh is
            // requested or when the request's bearer token is not the current one. For example, a
            // 401 for a request sent with token A while B is current is ignored, but a 401 for B
            // invalidates it.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    TokenManager.invalidateToken()
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        // The response's own x-tid header is preferred over TidInterceptor's last tid in the phase
        // 1 log.
        xTid = e.response()?.headers()?.get("x-tid")
        val errorBody = e.response()?.errorBody()
        val bodySource = errorBody?.source()
        httpMsg = if (errorBody == null || bodySource == null) null
        else {
            bodySource.use {
                val buffer = Buffer()
                // The source is read once for at most this many bytes: a contentLength of -1
                // (unknown) gives 8192, 300 gives 300, and 20000 gives 8192. use closes the source
                // afterwards.
                it.read(buffer, min(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0 } ?: 8192L))
                buffer.readUtf8()
            }
        }
    }
    // The returned code and msg come from ApiException's mapping of the throwable, not from the
    // HTTP status.
    val apiException = ApiException.from(e)
    val response = apiException.toResponse<T>()
    LogUtils.writeLog("apiError", mapOf(
        "phase" to 1,
        "exception" to e::class.java.simpleName,
        "e.code" to (if (e is HttpException) e.code() else ""),
        "code" to response.code,
        "msg" to response.msg,
        "httpMsg" to httpMsg,
        "type" to apiException.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xTid ?: TidInterceptor.getLastTid()),
        "stackTrace" to stackTrace
    ), force = true)
    return response
}
