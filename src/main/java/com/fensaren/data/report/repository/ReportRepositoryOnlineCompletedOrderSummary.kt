/*
 * Requests the online completed-order summary for a time range and a list of shops and returns a
 * BaseModel, turning request failures into an error model instead of letting them escape. Control
 * runs through a connectivity check and the reportApi call, then either the catch block or a
 * business-code check. The catch block first uses TokenManager state to decide whether a 401
 * should invalidate the token. It then collects the x-tid header and part of the error body, maps
 * the throwable through ApiException and logs it. The stackTrace argument is used only in log
 * entries.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

internal suspend fun ReportRepository.onlineCompletedOrderSummaryOrError(
    stackTrace: String,
    startTime: Long,
    endTime: Long,
    shopIds: List<Long>,
): BaseModel<OnlineCompletedOrderSummary> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
            // Throwing instead of returning sends the offline case through the catch block below,
            // so it gets the same ApiException mapping and a phase 1 log after this phase 0 one.
            throw UnknownHostException("Network disconnect")
        }
        val api = reportApi
        val params = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds,
        )
        api.onlineCompletedOrderSummary(params)
    } catch (e: Throwable) {
        // Without this rethrow, a cancelled call would be mapped to an error model and logged as
        // an API failure, and the caller's cancellation would be swallowed.
        if (e is CancellationException) throw e
        val isHttp = e is HttpException
        when {
            // 401：Token 失效
            e is HttpException && e.code() == 401 -> {
                // PIN登录刷新token后的宽限期内
                if (TokenManager.isRecentlyRefreshed()) {
                    // PIN登录进行中收到的是旧请求的401，忽略
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    }
                    // 宽限期内：比较请求所带的token与当前token，旧token的401忽略
                    else {
                        // Strips the Bearer prefix so the value matches the raw token from
                        // TokenManager. If the response, request or header is missing, this is
                        // null, which differs from any non-null current token, so the 401 is
                        // ignored.
                        val token4Compare = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        val token4Now = TokenManager.getCurrentToken()
                        if (token4Compare != token4Now) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                ),
                            )
                        }
                        // 当前token收到401，token确实已失效
                        else {
                            TokenManager.invalidateToken()
                        }
                    }
                }
                // 宽限期外收到的401，token已失效
                else {
                    TokenManager.invalidateToken()
                }
            }
        }
        // Null when the throwable is not an HttpException or the header is absent; the phase 1 log
        // then falls back to TidInterceptor.getLastTid().
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpMsg = (e as? HttpException)?.let { exception ->
            exception.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Worked limits: a length of 500 reads up to 500 bytes, 20000 is capped at 8192,
                // and a known length of 0 gives limit 0, so httpMsg is an empty string.
                val bodyLength =
                    exception.response()?.errorBody()?.contentLength()
                        ?: 0L
                // 长度未知时 contentLength 为 -1
                val limit = if (bodyLength < 0) 8192L else min(8192L, bodyLength)
                // A single read returns at most limit bytes and may return fewer, so the logged
                // body can be cut short; use closes the source afterwards.
                source.read(buffer, limit)
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        val response = exception.toResponse<OnlineCompletedOrderSummary>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttp) (e as HttpException).code() else ""),
                // ApiException 解析后的 code，并非 HTTP 状态码
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        // Returns from the whole function, so the phase 2 check below runs only when the API call
        // itself returned.
        return response
    }
    // A response that arrived but carries a non-zero code is logged as phase 2 and still returned
    // to the caller unchanged.
    if (response.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
    }

    return response
}
