/*
 * Asks the server to unlock a bill and returns a BaseModel instead of throwing, except on
 * coroutine cancellation. Any failure, including having no network, becomes an error model from
 * ApiException.from and is logged as phase 1, and an HTTP 401 can invalidate the token held by
 * TokenManager. A reply whose code is not 0 is logged as phase 2.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Only shop_id and bill_id are sent; stackTrace is written to the logs so each entry can be traced
 * to its caller.
 */
suspend fun CheckoutRepository.billCheckoutUnLock(
    stackTrace: String,
    shopId: String, billId: String
): BaseModel<Any?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true,
            )
            // Because this throw is caught just below, the offline case is logged twice, as phase
            // 0 here and phase 1 in the catch.
            throw UnknownHostException("Network disconnect")
        }
        val map = mutableMapOf(
            "shop_id" to shopId,
            "bill_id" to billId,
        )
        checkoutApi.unlockEcr(map)
    }catch (e:Throwable){
        // Cancellation must pass through, or the coroutine would carry on as if the unlock had
        // merely failed.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        if(e is HttpException) {
            // 401私有化处理
            if (e.code() == 401) {
                // A 401 soon after a token refresh may answer a request sent with the old token,
                // so the token is dropped only if no refresh is requested and the rejected request
                // used the current token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            ),
                        )
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                ),
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            // The trace id is read from the x-tid header; when it is absent, the log uses
            // TidInterceptor's last tid.
            xid = e.response()?.headers()?.get("x-tid")
            // 读取 HTTP 错误响应体的前 8KB
            httpMsg =  e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val maxBytes = 8 * 1024L // 8KB
                // With an unknown length of -1, 8192 bytes are requested; with a known length of
                // 1000, only 1000 are. The use block closes the source.
                val totalLength =  e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                val bytesToRead = if (totalLength < 0) maxBytes else minOf(maxBytes, totalLength)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }

        }
        // Every caught throwable ends up here, whether it is an HTTP error, an I/O failure or the
        // offline UnknownHostException.
        val ae = ApiException.from(e)
        val response = ae.toResponse<Any?>()
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to ae.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true,
        )
        // Returning here skips the apply block, so phase 2 never repeats a phase 1 entry.
        return response
    }.apply {
        // The fields read here come from the model itself, and a code of 0 counts as success and
        // is not logged.
        if (code != 0) {

            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true,
            )
        }
    }
}
