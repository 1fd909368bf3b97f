/*
 * Requests the online ongoing-order summary for a time range and a set of shop ids, following the
 * same path as the completed-order function: a connectivity check, the reportApi call, then either
 * the catch block or a business-code check. Request failures other than cancellation are mapped
 * into an error BaseModel and logged as phase 1. Successful responses with a non-zero code are
 * logged as phase 2. Every apiError log passes force = true, and stackTrace feeds only the logs.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.OnlineOngoingSummary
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

internal suspend fun ReportRepository.onlineOngoingOrderSummaryOrError(
    stackTrace: String,
    startTime: Long,
    endTime: Long,
    shopIds: List<Long>,
): BaseModel<OnlineOngoingSummary> {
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
            // The offline case reuses the catch path, so it is logged twice: as phase 0 here and
            // as phase 1 with the ApiException mapping.
            throw UnknownHostException("Network disconnect")
        }
        val api = reportApi
        val params = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds,
        )
        api.onlineOngoingOrderSummary(params)
    } catch (e: Throwable) {
        // Cancellation must escape so the coroutine ends as cancelled rather than returning an
        // error model.
        if (e is CancellationException) throw e
        val isHttp = e is HttpException

        when {
            // 401：Token 失效
            e is HttpException && e.code() == 401 -> {
                // PIN登录刷新token后的宽限期内
                if (TokenManager.isRecentlyRefreshed()) {
                    // PIN登录进行中收到的是旧请求的401，忽略
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    }
                    // 宽限期内：比较请求所带的token与当前token，旧token的401忽略
                    else {
                        // A null here, from a missing response, request or Authorization header,
                        // never equals a non-null current token, so that 401 is ignored. A request
                        // sent with token A while TokenManager now holds B is likewise ignored.
                        val token4Compare = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val token4Now = TokenManager.getCurrentToken()
                        if (token4Compare != token4Now) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        }
                        // 当前token收到401，token确实已失效
                        else {
                            // Both tokens match, so the current token itself was rejected.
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

        // ===== 提取 HTTP 诊断字段 =====
        // x-tid 响应头，作为 xid 记录
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // errorBody：后端返回的错误内容，最多读取 8192 字节
        val httpMsg = (e as? HttpException)?.let { exception ->
            exception.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // When errorBody is null, source() is null too and this block never runs, leaving
                // httpMsg null.
                val bodyLength = exception.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                val limit = if (bodyLength < 0) 8192L else min(8192L, bodyLength)
                // Reads at most limit bytes in one call, so a body longer than 8192 bytes, or one
                // delivered in pieces, is logged only in part.
                source.read(buffer, limit)
                buffer.readUtf8()
            }
        }


        // The original throwable e, not the mapped exception, supplies the class name, HTTP status
        // and cause in the log below, while type comes from the mapped exception.
        val exception = ApiException.from(e)
        // 将 ApiException 映射为 BaseModel，而不是 throw
        val response = exception.toResponse<OnlineOngoingSummary>()
        // e.code holds the HTTP status for an HttpException and an empty string for any other
        // throwable, such as the offline UnknownHostException.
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
        return response
    }
    // Zero is the success code. Any other code came back in a normal response and is logged with
    // reason, data and the response's own xid before being returned.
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
