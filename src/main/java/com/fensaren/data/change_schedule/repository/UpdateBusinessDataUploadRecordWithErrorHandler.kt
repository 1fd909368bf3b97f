/*
 * Calls the upload-record endpoint and hands every failure back as a BaseModel; only
 * CancellationException is rethrown. A connectivity check runs first. When the device is offline
 * it throws an UnknownHostException, so that case takes the same catch path as a real network
 * error. In the catch, a 401 is checked against TokenManager's refresh state before the error body
 * and x-tid header are read for the phase-1 log. ApiException.from then maps the throwable to the
 * returned model. A successful call with a non-zero code is logged as phase 2 and returned
 * unchanged.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * Calls the upload-record API and turns any failure into a [BaseModel], logging
 * non-zero result codes and errors. A 401 invalidates the token unless it comes from a stale request.
 */
suspend fun ChangeScheduleRepository.updateBusinessDataUploadRecordWithErrorHandler(
    stackTrace: String?,
    params: Map<String, Any?>,
): BaseModel<Any> {
    val baseModel = try {
        // Phase 0 is logged when NetworkUtils.isConnected() is false, before any request is made. Phase 1
        // covers thrown errors and phase 2 covers non-zero result codes.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // Throwing instead of returning sends the offline case through the catch block, so it
            // gets a phase-1 entry and an ApiException-derived model as well as the phase-0 entry.
            throw UnknownHostException("Network disconnect")
        }
        api.updateUploadRecord(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; turning it into a BaseModel would let a
        // cancelled caller carry on as though the request had simply failed.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Within the recent-refresh window a 401 may come from a request sent before the
            // refresh. The token is invalidated only when no refresh is requested and the request
            // carried the current token.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // Reads the token the failing request actually sent, without the "Bearer "
                    // prefix; if any link in the chain is null the value is null.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Example: a request sent with token A fails after token B has been installed,
                    // so A differs from B and the 401 is only logged.
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the refresh window every 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        var xid: String? = null
        var httpMsgBody: String? = null
        if (e is HttpException) {
            xid = e.response()?.headers()?.get("x-tid")
            httpMsgBody = e.response()
                ?.errorBody()
                ?.source()
                ?.use { src ->
                    // 仅读取最多 8KB
                    val buf = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative length means unknown and reads up to 8192 bytes. Otherwise the
                    // cap is the smaller of 8192 and the length, e.g. a 300-byte body reads 300
                    // and a 20000-byte body reads 8192.
                    val max = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                    // The surrounding use closes the source once this read finishes.
                    src.read(buf, max)
                    buf.readUtf8()
                }
        }
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if(e is HttpException) e.code() else"",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsgBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning here skips the phase-2 check below.
        return baseModel
    }
    // An HTTP success can still carry a non-zero business code. It is logged here but returned to
    // the caller as is.
    if (baseModel.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "reason" to baseModel.reason,
                "data" to baseModel.data,
                "xid" to (baseModel.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return baseModel
}
