/*
 * Fetches the in-store ongoing order summary for a start and end time and a set of shop ids, and
 * returns the server's BaseModel as it is. A failed connectivity check, an HTTP error or any other
 * throwable other than cancellation ends in a BaseModel produced by ApiException, so callers read
 * its code rather than catching. Each failure path writes apiError logs tagged with
 * stackTrackBuild: phase 0 when offline, phase 1 for a caught exception, and phase 2 for a nonzero
 * response code.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun requestInStoreOngoingOrderSummary(
    stackTrackBuild: String,
    reportRepository: ReportRepository,
    startTime: Long,
    endTime: Long,
    shopIdList: List<String>
): BaseModel<InStoreOngoingSummary?> {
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
            // Because this is thrown inside the try, the offline case also reaches the catch,
            // producing a second log entry with phase 1 and a converted response.
            throw UnknownHostException("Network disconnect")
        }
        val response = reportRepository.reportApi.inStoreOngoingOrderSummary(
            mapOf(
                "start_time" to startTime,
                "end_time" to endTime,
                "shop_id_list" to shopIdList,
            )
        )
        // Code 0 is success. Any other code is logged here but not turned into an exception, so
        // the response goes back to the caller as received.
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
        // Cancellation must propagate through the coroutine rather than become an error response.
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

                    // Only a 401 carrying the token that is current now invalidates it. For
                    // example, if the request used an older token X and the current token is Y,
                    // the 401 is logged and ignored.
                    if (authHeader != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrackBuild
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // With no recent refresh, any 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        // The trace id comes from the error response's x-tid header. It is null for non-HTTP
        // throwables, and the log then uses TidInterceptor's last id.
        xid = when (e) {
            is HttpException -> e.response()?.headers()?.get("x-tid")
            else -> null
        }
        httpMsg = when (e) {
            is HttpException -> e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // One read of at most 8192 bytes limits how much error body is logged. A 300-byte
                // body is read whole, while a longer one is cut at 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to 8192 bytes
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }

            else -> null
        }
        // The throwable is mapped to a code and message by ApiException. This function only logs
        // and returns that result.
        val apiException = ApiException.from(e)
        val baseResponse: BaseModel<InStoreOngoingSummary?> =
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
        baseResponse
    }
}
