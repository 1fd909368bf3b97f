/*
 * Asks the server to switch a checkout record's payment method from one channel to another for a
 * shop and returns its BaseModel, or an error model when the call throws. Network state is checked
 * first, and going offline is reported by throwing into the same catch that handles HTTP and other
 * failures. Every path logs under the apiError tag with a phase number and the caller's
 * stackTrace. A 401 can invalidate the token held by TokenManager, unless a recent refresh or a
 * pending refresh suggests the request was stale.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

suspend fun orderChangeChannelUpdate(
    stackTrace: String,
    repository: OrderRepository,
    newPayChannel: String,
    checkoutRecordId: String,
    originPayChannel: String,
    shopId: String
): BaseModel<Any> = try {
    if (NetworkUtils.isConnected()) {
        // Both the new and the original channel are sent, so the request names which method is
        // being replaced.
        val map = mutableMapOf(
            "new_change_method" to newPayChannel,
            "checkout_record_id" to checkoutRecordId,
            "origin_change_method" to originPayChannel,
            "shop_id" to shopId
        )
        // A reply with a nonzero code is logged as phase 2 but still returned as-is, not converted
        // into an exception.
        repository.orderApi.updateCheckoutMethod(map)
            .also { response ->
            if (response.code != 0) {
                LogUtils.writeLog(
                    tag = "apiError",
                    data = mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
        }
    } else {
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The thrown UnknownHostException reaches the catch below, so ApiException.from shapes the
        // offline error like any other failure.
        throw UnknownHostException("Network disconnect")
    }
} catch (e: Throwable) {
    // Cancellation must propagate for coroutine cancellation to work, so it skips the conversion.
    if (e is CancellationException) throw e
    var errorMsg: String? = null
    var xid: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                    // The failed request's own Authorization header is read back without its
                    // Bearer prefix. If it differs from the current token, the 401 belongs to a
                    // token already replaced and is ignored.
                    val originToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (originToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                } else {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace,
                        )
                    )
                }
            } else {
                // With no recent refresh, any 401 invalidates the token at once.
                TokenManager.invalidateToken()
            }
        }

        xid = e.response()?.headers()?.get("x-tid")

        errorMsg = e.response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            // An unknown length of -1 falls back to 8192. A reported 5000 reads 5000 bytes, and
            // 50000 is capped at 8192.
            val len = e.response()?.errorBody()?.contentLength()?.takeIf { l -> l >= 0 } ?: 8192L
            it.read(buffer, min(8192L, len))
            buffer.readUtf8()
        }
    }

    val exception = ApiException.from(e)
    val errorResponse = exception.toResponse<Any>()

    // If the x-tid header was missing, or the failure was not HTTP, the last recorded tid is
    // logged instead.
    val realXid = xid ?: TidInterceptor.getLastTid()

    LogUtils.writeLog(
        tag = "apiError",
        data = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to (errorResponse.code),
            "msg" to errorResponse.msg,
            "httpMsg" to errorMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to realXid,
            "stackTrace" to stackTrace
        ),
        force = true
    )
    errorResponse
}
