/*
 * Sends the request that locks a bill to an ECR and returns a BaseModel instead of throwing,
 * except on coroutine cancellation. Being offline, an HTTP error or any other throwable is turned
 * into an error model through ApiException and logged as phase 1. A 401 may also clear the stored
 * token through TokenManager. A reply with a nonzero code is logged as phase 2.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is never sent to the server and only goes into the log entries; a null payingInfo is
 * passed as a null map value.
 */
suspend fun CheckoutRepository.billCheckoutLock(
    stackTrace: String,
    shopId: String, billId: String, ecrId: String,
    payingInfo: String?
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
            // Throwing inside the try sends the offline case down the same catch path as a real
            // network failure.
            throw UnknownHostException("Network disconnect")
        }
        val map = mutableMapOf(
            "shop_id" to shopId,
            "bill_id" to billId,
            "ecr_id" to ecrId,
            "paying_info" to payingInfo,
        )
        checkoutApi.lockEcr(map)
    }catch (e:Throwable){
        // Rethrowing keeps the calling coroutine able to stop instead of getting an error model
        // back.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        if(e is HttpException) {
            // 401私有化处理
            if (e.code() == 401) {
                // Inside the recent-refresh window the token is kept when a refresh is requested
                // or when the request carried a different token; only a 401 for the current token,
                // or any 401 outside the window, invalidates it.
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
                        // If the header is missing, this is null, which matches only when the
                        // current token is null too.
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

            xid = e.response()?.headers()?.get("x-tid")
            // 读取 HTTP 错误响应体的前 8KB
            httpMsg =  e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val maxBytes = 8 * 1024L // 8KB
                // At most 8 KB of the error body is read: a length of 300 reads 300 bytes, 20000
                // is capped at 8192, and an unknown length of -1 asks for 8192.
                val totalLength =  e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                val bytesToRead = if (totalLength < 0) maxBytes else minOf(maxBytes, totalLength)
                // read may return fewer bytes than asked, so httpMsg is a UTF-8 prefix of the
                // body.
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }

        }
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
        // This returns from the function, so the apply block below runs only for replies that came
        // back from checkoutApi.
        return response
    }.apply {
        // Here code, msg, reason, data and xid belong to the returned model, since the catch
        // block's locals are out of scope; code 0 writes nothing.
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
