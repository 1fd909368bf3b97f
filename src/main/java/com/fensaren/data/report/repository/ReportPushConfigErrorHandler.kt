/*
 * Fetches the report push configuration for one shop and returns a BaseModel instead of throwing,
 * except when the coroutine is cancelled. A connectivity check runs first. A successful call whose
 * code is not 0 is logged as phase 2 and returned unchanged. Any thrown error, including the
 * offline one raised here, is logged as phase 1 and turned into an error model through
 * ApiException. On an HTTP 401 the handler may invalidate the token held by TokenManager, and for
 * any HTTP error it captures the x-tid header and a capped slice of the error body for the log.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

/**
 *  拉取报表推送配置，出错时记录日志并返回错误结果
 */
suspend fun ReportRepository.getReportPushConfigWithErrorHandling(
    stackTrace: String, shopId: String,
): BaseModel<ReportPushConfigModel> {
    return try {
        // Being offline is logged here as phase 0. The UnknownHostException thrown below is caught
        // by the same try, so the call also writes a phase 1 entry and returns an error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        // apply yields the API model itself, so a non-zero code is only logged and is not turned
        // into an error result.
        reportApi.getReportPushConfig(shopId).apply {
            if (code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to this.code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace,
                    ),
                    force = true,
                )
            }
        }

    } catch (e: Throwable) {
        // Rethrowing lets coroutine cancellation keep propagating instead of being reported as an
        // API failure.
        if (e is CancellationException) throw e
        var xidHeader: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 invalidates the token unless isRecentlyRefreshed holds and either a
                // refresh is already requested or the failed request carried a different bearer
                // token than the current one; those cases are only logged.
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
                        // Reads the token that the failed request was sent with from its
                        // Authorization header; if there is no such header, this is null and
                        // counts as different from the current token.
                        val currentToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (currentToken != TokenManager.getCurrentToken()) {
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
                    TokenManager.invalidateToken()
                }
            }
            // An x-tid header on the error response is preferred over TidInterceptor's last tid in
            // the log below.
            xidHeader = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // For example, a 300-byte body allows a read of at most 300 bytes and a 20000-byte
                // body at most 8192; use closes the source afterwards.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 错误响应体最多读取 8KB，长度未知（-1）时按上限读取
                source.read(
                    buffer, if (contentLength < 0) 8192L else min(
                        8192L,
                        contentLength
                    )
                )
                buffer.readUtf8()
            }
        }
        // Every Throwable, not only HttpException, is mapped by ApiException into the error model
        // returned to the caller.
        val socketEx = ApiException.from(e)
        val response = socketEx.toResponse<ReportPushConfigModel>()

        // e.code is left empty for non-HTTP errors, while code and msg come from the mapped error
        // model.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to (httpMsg),
                "type" to socketEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xidHeader ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        return response
    }
}
