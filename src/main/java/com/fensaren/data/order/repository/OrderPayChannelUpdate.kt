/*
 * Updates the payment channel of a checkout record through the order API and returns its
 * BaseModel. Every failure except coroutine cancellation becomes an error model through
 * ApiException instead of being thrown. Log entries are tagged by phase: 0 when offline, 2 when
 * the server answers with a non-zero code, and 1 when an exception is caught. A 401 may also
 * invalidate the stored token through TokenManager. The caller's stackTrace string goes into every
 * log entry.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.orderPayChannelUpdate(
    stackTrace: String,
    newPayChannel: String,
    checkoutRecordId: String,
    originPayChannel: String,
    shopId: String,
): BaseModel<Any> {
    return try {
        // Being offline is raised as an UnknownHostException inside the try, so the catch below
        // handles it too: this logs a phase 0 entry and a phase 1 entry follows.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        val params = mutableMapOf(
            "new_pay_channel" to newPayChannel,
            "checkout_record_id" to checkoutRecordId,
            "origin_pay_channel" to originPayChannel,
            "shop_id" to shopId
        )

        orderApi.updatePayChannel(params).also {
            // A non-zero business code is only logged; the model is still returned unchanged. The
            // xid falls back to the last tid when the body carries none.
            if (it.code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace,
                    ),
                    force = true
                )
            }
        }
    } catch (e: Throwable) {
        // Cancellation must propagate so the coroutine stops; without this rethrow it would be
        // turned into an ordinary error model.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // Soon after a refresh, a 401 may belong to a request sent with the previous
                // token, so the token is invalidated only if the request carried the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        //PIN登录过程中被判定401
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        // Example: header "Bearer abc" gives abc, and if the current token is xyz
                        // the 401 is only logged. With no Authorization header reqToken is null,
                        // which also differs from any non-null current token.
                        val reqToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (reqToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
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
            // Pairs the x-tid response header with a text sample of the error body; use closes the
            // source after reading.
            e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                // Only the first 8 KB of the error body are logged
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                val prefixSize = minOf(8192L, if (contentLength < 0L) 8192L else contentLength)
                source.read(buffer, prefixSize)
                buffer.readUtf8()
            }
        } else {
            null to null
        }

        // The caller receives this mapped BaseModel instead of the exception. The phase 1 entry
        // records both the HTTP status ("" for non-HTTP errors) and the mapped code.
        val apiException = ApiException.from(e)
        apiException.toResponse<Any>().also {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
