/*
 * Fetches the top dish detail report and gives the caller a BaseModel in every case; the only
 * exception that escapes is coroutine cancellation. getTopDishDetailReportCall checks connectivity
 * and calls the report API, then hands any failure to handleTopDishDetailError. That handler may
 * invalidate the token on a 401, reads the trace id and error body, and converts the throwable
 * through ApiException. Logs are tagged by phase: 0 for no network, 1 for a thrown failure and 2
 * for a returned body with a nonzero code.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * With no connection it logs phase 0 and throws UnknownHostException into its own catch, so that
 * case reaches the caller as a converted error model.
 */
internal suspend fun getTopDishDetailReportCall(repository: ReportRepository, stackTrace: String, params: Map<String, Any>): BaseModel<TopDishDetailReportModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            repository.reportApi.getTopDishDetailReport(params)
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps a cancelled coroutine from being reported as an error
        // result.
        if (e is CancellationException) throw e
        // This return leaves the function at once, so the also block runs only on bodies the API
        // returned and error models are never logged again as phase 2.
        return handleTopDishDetailError(e, stackTrace)
    }.also {
        if (it.code != 0) {
            LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
    }
}

private fun handleTopDishDetailError(e: Throwable, stackTrace: String): BaseModel<TopDishDetailReportModel> {
    val isHttpException = e is HttpException
    var xid: String? = null
    var errorMsg: String? = null

    if (e is HttpException) {
        // The token is invalidated unless a refresh was recent and either a refresh is requested
        // or the request carried a token other than the current one. A request with no
        // Authorization header compares as null, so inside the window it counts as stale unless
        // the current token is also null.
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
        // One read of at most min(8192, content length) bytes: a length of 300 reads up to 300,
        // 20000 is capped at 8192, an unknown -1 becomes 8192, and 0 gives an empty string.
        e.response()?.errorBody()?.source()?.use { source ->
            errorMsg = Buffer()
                // 长度未知(-1)时最多读取8192字节
                .apply { source.read(this, minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it }) }
                .readUtf8()
        }
    }

    val apiException = ApiException.from(e)
    val response = apiException.toResponse<TopDishDetailReportModel>()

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
