/*
 * Sends an operate-setting update and returns a BaseModel in every case except coroutine
 * cancellation, logging each failure with a phase number. Phase 0 is the offline check, phase 1 is
 * any thrown exception converted by internalHandleUpdateError, and phase 2 is a response whose
 * code is non-zero. internalHandleUpdateError is shared with the shop-name updater and also
 * decides through TokenManager whether a 401 invalidates the token.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateOperateSettingErrorHandler(
    repository: ShopRepository,
    stackTrace: String,
    params: MutableMap<String, Any>
): BaseModel<Any> {
    val data = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Throwing here sends the offline case through the catch below, so it yields the same
            // error model as a real network failure.
            throw UnknownHostException("Network disconnect")
        }
        repository.shopApi.updateOperateSetting(params)
    } catch (e: Throwable) {
        // Cancellation must propagate; catching it would turn a cancelled coroutine into an error
        // response.
        if (e is CancellationException) throw e
        return internalHandleUpdateError(e, stackTrace)
    }
    // A non-zero code is a business failure that is only logged; the response still goes back to
    // the caller unchanged.
    if (data.code != 0) {
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 2, "code" to data.code, "msg" to data.msg, "reason" to data.reason, "data" to data.data,
                "xid" to (data.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace
            ), force = true
        )
    }
    return data
}

/**
 * Turns any throwable into an error BaseModel through ApiException. For a non-HTTP throwable the
 * exception is null, so the 401 handling and the error-body read are skipped.
 */
internal fun <T> internalHandleUpdateError(e: Throwable, stackTrace: String): BaseModel<T> {
    var httpMsg: String? = null
    val exception = e as? HttpException
    // Outside the recent-refresh window every 401 invalidates the token.
    if (exception?.code() == 401) {
        // Within the grace period a 401 only invalidates the token if the request carried the current one
        if (TokenManager.isRecentlyRefreshed()) {
            if (TokenManager.isRefreshRequested()) {
                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
            } else {
                val reqTokenHeader =
                    exception.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                // The header is stripped of its Bearer prefix so that it can be compared with the
                // stored raw token.
                if (reqTokenHeader == TokenManager.getCurrentToken())
                    TokenManager.invalidateToken()
                else LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
            }
        } else {
            TokenManager.invalidateToken()
        }
    }
    val xid = exception?.response()?.headers()?.get("x-tid")

    exception?.response()?.errorBody()?.source()?.use {
        val buffer = okio.Buffer()
        // Reads at most 8192 bytes: a 300-byte body reads 300, while an unknown length (-1) or a
        // 20000-byte body reads 8192; use closes the source afterwards.
        val contentLength = exception.response()?.errorBody()?.contentLength() ?: 0L
        it.read(buffer, if (contentLength < 0) 8192L else kotlin.math.min(8192L, contentLength)) // 安全读取前8KB
        httpMsg = buffer.readUtf8()
    }
    val apiException = ApiException.from(e)
    // The logged code and msg come from this converted response, so the log matches what the
    // caller receives.
    val errRsp = apiException.toResponse<T>()
    LogUtils.writeLog(
        "apiError", mapOf(
            "phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to (if (exception != null) exception.code() else ""),
            "code" to errRsp.code, "msg" to errRsp.msg, "httpMsg" to httpMsg,
            "type" to apiException.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace
        ), force = true
    )
    return errRsp
}
