/*
 * Fetches the top dish report and returns a BaseModel for success and failure alike, rethrowing
 * only coroutine cancellation. getTopDishReportCall guards the call with a connectivity check, and
 * handleTopDishError turns any thrown failure into the model the caller receives. Before that
 * conversion, a 401 can invalidate the token, and the x-tid header and error body are captured for
 * the log. Phase 0 marks no network, phase 1 a thrown failure and phase 2 a returned body whose
 * code is nonzero.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The offline branch logs phase 0 and throws UnknownHostException, which is caught just below and
 * converted like any other failure.
 */
internal suspend fun getTopDishReportCall(repository: ReportRepository, stackTrace: String, params: Map<String, Any>): BaseModel<TopDishReportModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            repository.reportApi.getTopDishReport(params)
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // Returning here skips the also block, so only responses that came back from the API are
        // checked for a nonzero code.
        return handleTopDishError(e, stackTrace)
    }.also {
        if (it.code != 0) {
            LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
    }
}

private fun handleTopDishError(e: Throwable, stackTrace: String): BaseModel<TopDishReportModel> {
    val isHttpException = e is HttpException
    var xid: String? = null
    var errorMsg: String? = null

    if (e is HttpException) {
        // Outside the recent-refresh window a 401 always invalidates the token. Inside it, the 401
        // is logged and ignored while a refresh is requested, or when the request's Bearer token
        // differs from the current one; otherwise the token is invalidated.
        if (e.code() == 401) {
            // 宽限期内忽略旧请求的401，其余情况使token失效
            when {
                TokenManager.isRecentlyRefreshed() -> {
                    when {
                        TokenManager.isRefreshRequested() -> {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )

                        }

                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") !=
                                TokenManager.getCurrentToken() -> {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        }

                        else -> TokenManager.invalidateToken()
                    }
                }

                else -> TokenManager.invalidateToken()
            }
        }

        xid = e.response()?.headers()?.get("x-tid")
        // The byte count is min(8192, content length), with a negative result replaced by 8192.
        // For example, 500 reads up to 500 bytes and -1 reads up to 8192; the use block closes the
        // source afterwards.
        e.response()?.errorBody()?.source()?.use { source ->
            errorMsg = Buffer()
                // 长度未知(-1)时最多读取8192字节
                .apply { source.read(this, minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it }) }
                .readUtf8()
        }
    }

    val apiException = ApiException.from(e)
    val response = apiException.toResponse<TopDishReportModel>()

    LogUtils.writeLog(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (isHttpException) (e as retrofit2.HttpException).code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to errorMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )

    return response
}
