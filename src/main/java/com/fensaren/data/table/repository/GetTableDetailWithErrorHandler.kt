/*
 * Fetches the detail of one table order for a shop, and returns a BaseModel for the failures it
 * catches, rethrowing only cancellation. Control runs through a connectivity check and the API
 * call, then a catch block. That block handles 401 token state and captures the trace id and up to
 * 8 KB of error body. It then logs everything under apiError and returns ApiException's typed
 * error response.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * request is only a label written to the logs as stackTrace, while orderId and shopId go straight
 * to api.getTableDetail.
 */
internal suspend fun TableRepository.getTableDetailWithErrorHandler(
    request: String, orderId: String, shopId: String
): BaseModel<PhoneTableDetailModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to request
            ), force = true)
            throw UnknownHostException("Network disconnect")
        }

        val result = api.getTableDetail(orderId, shopId)

        if (result.code != 0) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to request
            ), force = true)
        }

        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        if (e is HttpException && e.code() == 401) {
            when {
                // When no refresh is recent, every 401 invalidates the token. Inside that window,
                // a 401 that arrives while TokenManager reports a refresh requested is only
                // logged.
                TokenManager.isRecentlyRefreshed() -> {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to request))
                    } else {

                        // The token is taken from the raw request's Authorization header with the
                        // Bearer prefix removed. It equals getCurrentToken only for a request sent
                        // with the present token.
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        val isOldToken = requestToken != currentToken

                        if (isOldToken) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to request))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                }
                else -> {
                    TokenManager.invalidateToken()
                }
            }
        }

        // The trace id prefers the x-tid response header. It falls back to
        // TidInterceptor.getLastTid when the header is absent or the error is not an
        // HttpException.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")

        val httpMsg = (e as? HttpException)?.response()?.errorBody()?.let { body ->
            body.source().use { source ->
                val buffer = Buffer()
                val maxBytes = 8 * 1024L // 最大读取 8 KB
                val contentLength = body.contentLength()
                // 长度未知时为 -1
                source.read(buffer, if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength))
                // use closes the error body's source after this single bounded read.
                buffer.readUtf8()
            }
        }

        // ApiException.from classifies the throwable, and its type name is logged next to the HTTP
        // status and the cause's class name.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<PhoneTableDetailModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to request
        ), force = true)

        errorResponse
    }
}
