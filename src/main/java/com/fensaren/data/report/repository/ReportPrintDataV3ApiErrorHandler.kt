/*
 * Calls the print-data report API and returns its BaseModel, turning any failure into an error
 * BaseModel instead of letting it escape. Before the call it checks connectivity, and if the
 * device is offline it logs phase 0 and throws, so that case goes through the same catch path. On
 * an HTTP 401 the catch path decides through TokenManager whether to invalidate the token. It also
 * captures the x-tid header and up to 8192 bytes of the error body, maps the failure through
 * ApiException, and logs phase 1. A response returned by the API with a nonzero code is logged as
 * phase 2.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The function is inline, so the return inside the catch block exits the whole function; the also
 * block therefore only sees responses the API returned, never the mapped error models.
 */
internal suspend inline fun reportPrintDataV3ApiErrorHandler(
    stackTrace: String,
    repository: ReportRepository,
    params: Map<String, Any?>
): BaseModel<ReportPrintDataV3Model> {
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
            throw UnknownHostException("Network disconnect")
        }

        repository.reportApi.getReportPrintDataV3(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; otherwise it would be caught and
        // turned into an error model like a network failure.
        if (e is CancellationException) throw e
        var tid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The token is invalidated in only two cases: there was no recent refresh, or there
            // was one but this request still carried the current token.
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
                        //过去宽限期内刷新了，验证接口usedToken与本次请求token相同=> 仍有限期断言
                        val usedToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // A request sent with a token that has since been replaced arrives with a
                        // different usedToken, so its 401 is only logged and the new token stays
                        // valid.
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
                    TokenManager.invalidateToken()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The read is capped at 8192 bytes. A length of -1 reads up to 8192, a length of
                // 300 reads 300, and a length of 20000 reads only the first 8192.
                val bodyLength = e.response()?.errorBody()?.contentLength() ?: 0L
                //长度未知时contentLength()为-1
                source.read(buffer, if (bodyLength < 0) 8192L else minOf(8192L, bodyLength))
                buffer.readUtf8()
            }
        }

        // Every caught throwable, whether it is an HTTP error or not, goes through ApiException,
        // so callers receive an error BaseModel rather than an exception.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<ReportPrintDataV3Model>()

        // The log uses the tid from the response header first; non-HTTP failures and responses
        // without x-tid fall back to the last tid seen by TidInterceptor.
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
