/*
 * Requests the in-store completed order summary for a time range and a list of shop ids through
 * reportRepository.reportApi. On success it returns the server's BaseModel unchanged. Caught
 * failures, except coroutine cancellation, are turned into a BaseModel by ApiException, so callers
 * check the code field instead of catching. Error paths write apiError logs carrying the caller's
 * stackTrackBuild: phase 0 for no network, phase 1 for a caught exception, and phase 2 for a
 * response whose code is not 0.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun requestInStoreCompletedOrderSummary(
    stackTrackBuild: String,
    reportRepository: ReportRepository,
    startTime: Long,
    endTime: Long,
    shopIdList: List<String>
): BaseModel<InStoreCompletedOrderSummary?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrackBuild
                ),
                force = true
            )
            // Throwing here sends the offline case into the catch below, so it is converted by
            // ApiException and logged again as phase 1 after the phase 0 entry.
            throw UnknownHostException("Network disconnect")
        }
        val response = reportRepository.reportApi.inStoreCompletedOrderSummary(
            mapOf(
                "start_time" to startTime,
                "end_time" to endTime,
                "shop_id_list" to shopIdList,
            )
        )
        // A nonzero code is only logged, and the response is still returned unchanged, so the
        // caller must check code itself.
        if (response.code != 0) {
            LogUtils.writeLog(
                tag = "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrackBuild
                ),
                force = true
            )
        }
        response
    } catch (e: Throwable) {
        // Rethrown so that a cancelled coroutine stops instead of being reported as an API error.
        if (e is CancellationException) throw e
        // 检测是否是401错误码
        val xid: String?
        val httpMsg: String?
        if (e is HttpException && e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                // 宽限期内
                if (TokenManager.isRefreshRequested()) {
                    // 正在登录过程中，收到401时忽略
                    LogUtils.writeLog(
                        tag = "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrackBuild
                        )
                    )
                } else {
                    // 正常宽限期内的处理逻辑
                    // 检查请求中使用的token是否为旧token
                    val authHeader =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix(
                            "Bearer "
                        )

                    // Example: the request carried token A, and a refresh within the grace period
                    // produced B. Because A differs from B, the 401 is ignored and B stays. A
                    // missing header gives null, which also differs from a non-null current token.
                    if (authHeader != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrackBuild
                            )
                        )
                    } else {
                        // The 401 was returned for the current token itself, so that token is
                        // invalidated.
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the grace period, every 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        // When the header is absent, the log falls back to TidInterceptor's last id.
        xid = when (e) {
            is HttpException -> e.response()?.headers()?.get("x-tid")
            else -> null
        }
        httpMsg = when (e) {
            is HttpException -> e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // This caps the logged error body at one read of at most 8192 bytes, so a
                // 20000-byte body contributes only its first 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to 8192 bytes
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }

            else -> null
        }
        val apiException = ApiException.from(e)
        val baseResponse: BaseModel<InStoreCompletedOrderSummary?> =
            apiException.toResponse()
        LogUtils.writeLog(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to (e.javaClass.simpleName),
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to baseResponse.code,
                "msg" to baseResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrackBuild
            ),
            force = true
        )
        // The converted error response is returned in place of the exception.
        baseResponse
    }
}
