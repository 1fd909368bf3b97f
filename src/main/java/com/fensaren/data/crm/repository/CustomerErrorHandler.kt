/*
 * Lists CRM customers with the caller's query parameters and returns a BaseModel in every case
 * except coroutine cancellation. Offline state is detected before the call. A thrown failure may
 * invalidate the token on a 401, is logged as phase 1 with HTTP details, and is converted by
 * ApiException. A successful response with a nonzero code is logged as phase 2 and passed back
 * as-is.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

suspend fun customerErrorHandler(errorStackTrace: String,repository: CRMRepository,params: Map<String,Any?>): BaseModel<BaseListModel<CustomerModel>> {
    // The catch always leaves the function, by return or rethrow, so model only ever holds the
    // listCustomers response.
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to errorStackTrace
                ), force = true
            )
            // Throwing here sends the offline case through the same catch as real failures. It is
            // logged as phase 1 and returned as an error model, but stays outside the 401 branch.
            throw UnknownHostException("Network disconnect")
        }

        // The cast is unchecked because of generic erasure. Null values in params reach
        // listCustomers unchanged.
        repository.crmApi.listCustomers(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Rethrown first so a cancelled coroutine is not reported as an API error.
        if (e is CancellationException) throw e
        var xTidStr: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // With no recent refresh, a 401 always invalidates the token. Within the refresh
            // window it is ignored while a refresh is requested, or when the request's token no
            // longer matches the current one.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN 登录进行中收到旧请求的 401，忽略
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to errorStackTrace
                            )
                        )
                    } else {
                        // This is null when the raw request or its Authorization header is absent.
                        // Null never equals a non-null current token, so the 401 is then ignored.
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (requestToken != currentToken) {
                            // token 已更新，此 401 来自旧 token 的旧请求，不执行 invalidate
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to errorStackTrace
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
            // When x-tid is absent, the log falls back to TidInterceptor.getLastTid().
            xTidStr = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { input ->
                val buffer = Buffer()
                // The requested byte count is capped at 8192. For example, a 100-byte body asks
                // for 100, an unknown length of -1 asks for 8192, and a length of 0 reads nothing,
                // giving an empty httpMsg.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                input.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        val errorModel = apiException.toResponse<BaseListModel<CustomerModel>>()

        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xTidStr ?: TidInterceptor.getLastTid()),
                "stackTrace" to errorStackTrace
            ), force = true
        )

        // Returning early keeps a caught failure from also being logged as phase 2.
        return errorModel
    }

    // Nonzero means the server reported an error in the body. The model is logged with its reason
    // and data, then returned like a success.
    if (model.code != 0) {
        val xTid = model.xid
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to errorStackTrace
            ), force = true
        )
    }

    return model
}
