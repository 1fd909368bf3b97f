/*
 * Fetches the shop order detail report and always hands back a BaseModel, converting thrown
 * failures into an error result. A disconnected network is logged as phase 0 and then raised so
 * that the catch block handles it. That block can invalidate the token on a 401, depending on
 * TokenManager's refresh state. It then reads the response's x-tid and a bounded slice of the
 * error body, builds the error model via ApiException, and logs phase 1. Responses actually
 * returned by the API with a nonzero code are logged afterwards as phase 2.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Because this is inline, return errorResponse leaves the function from inside catch, which means
 * the also block runs only for a BaseModel returned by getShopOrderDetailReport.
 */
internal suspend inline fun shopOrderDetailReportApiErrorHandler(
    stackTrace: String,
    repository: ReportRepository,
    params: Map<String, Any?>
): BaseModel<ShopOrderDetailReportModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Offline is raised as an UnknownHostException so the catch below maps and logs it like any
            // other HTTP failure.
            throw UnknownHostException("Network disconnect")
        }

        repository.reportApi.getShopOrderDetailReport(params)
    } catch (e: Throwable) {
        // Coroutine cancellation must propagate; letting the catch swallow it would turn a
        // cancelled call into an ordinary error response.
        if (e is CancellationException) throw e
        var tid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Only a 401 reaches the token logic; other HTTP codes skip straight to reading the
            // tid and error body.
            if (e.code() == 401) {
                //401时判断token是否确已失效
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        //有请求的token的401，但当前仍处于PIN登录中(未得新token)，不作使未过期的断言
                        LogUtils.writeLog(
                            tag = "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        //过去宽限期内刷新了，验证接口usedToken与本次请求token相同 => 仍有限期断言
                        val usedToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // usedToken is the failed request's Authorization header with any Bearer
                        // prefix removed. If it equals the current token, the refreshed token
                        // itself was rejected and is dropped.
                        if (usedToken == TokenManager.getCurrentToken()) {
                            TokenManager.invalidateToken()
                        } else {
                            //与过去宽限期内刷新前的旧请求重复了
                            LogUtils.writeLog(
                                tag = "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                    }
                } else {
                    // With no recent refresh there is no older token to confuse this one with, so
                    // any 401 invalidates without comparing headers.
                    TokenManager.invalidateToken()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            // use closes the error body source after the single read, and the decoded text is kept
            // only for the phase 1 log entry.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // If errorBody is null the length falls back to 0 and nothing is read. A reported
                // 5000 reads 5000 bytes, and an unknown length reads at most 8192.
                val bodyLength = e.response()?.errorBody()?.contentLength() ?: 0L
                //长度未知时contentLength()为-1
                source.read(buffer, if (bodyLength < 0) 8192L else minOf(8192L, bodyLength))
                buffer.readUtf8()
            }
        }

        // Every caught failure, HTTP or otherwise, is mapped here, so the caller never sees an
        // exception other than cancellation.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<ShopOrderDetailReportModel>()

        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )

        return errorResponse
    }.also { baseResponse ->
        if (baseResponse.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to baseResponse.code,
                    "msg" to baseResponse.msg,
                    "reason" to baseResponse.reason,
                    "data" to baseResponse.data,
                    "xid" to (baseResponse.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
