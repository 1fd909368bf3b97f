/*
 * Queries the result of an offline payment by payment record id and shop id, and returns a
 * BaseModel whether the call succeeds or fails; only coroutine cancellation escapes as an
 * exception. Without a connection it writes a phase-0 log and throws, so a disconnect is logged
 * twice, as phase 0 and phase 1. Thrown errors go through 401 token handling, are mapped by
 * ApiException and logged with any error body and x-tid. Returned models whose code is not 0 are
 * logged as phase 2.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.queryOfflinePayResultErrorHandler(
    paymentRecordId: String,
    shopId: String,
    stackTrace: String,
): BaseModel<QueryOfflinePayResultModel> {
    try {
        if (NetworkUtils.isConnected()) {
            // The two ids are sent as the payment_record_id and shop_id entries of a fresh map on
            // every call.
            ghlPayApi.queryOfflinePayResult(mutableMapOf("payment_record_id" to paymentRecordId, "shop_id" to shopId))
        } else {
            LogUtils.writeLog(
                "apiError", mutableMapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // The UnknownHostException marks a local disconnect and reuses the failure path for mapping
            // and phase-1 logging.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps structured concurrency working; swallowing it here would
        // return an error model from a cancelled coroutine.
        if (e is CancellationException) throw e
        // A 401 caused by a request that still carried an outdated token is ignored; otherwise the token is invalidated.
        if (e is HttpException && e.code() == 401) {
            // A 401 invalidates the token unless a recent refresh happened and either a refresh is
            // still requested or the request carried a different token than the current one.
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken  = TokenManager.getCurrentToken()
                    // If both tokens are null they count as equal, so the token is invalidated.
                    if(requestToken != currentToken){
                        LogUtils.writeLog(
                            "Exception",
                            mutableMapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }else{
                        TokenManager.invalidateToken()
                    }
                } else {
                    LogUtils.writeLog(
                        "Exception",
                        mutableMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        // Only HTTP failures have response headers; other exceptions give null here.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val bodyStr = (e as? HttpException)?.response()?.errorBody()?.let { body ->
            body.source().use { source ->
                val buffer = Buffer()
                // A known length smaller than 8192 limits the read to that length, so a 120-byte
                // body requests 120 bytes.
                val contentLength = body.contentLength()
                // Read at most 8 KB of the error body; an unknown length (-1) also reads up to that limit.
                source.read(buffer, if (contentLength < 0) 8192L else 8192L.coerceAtMost(contentLength))
                buffer.readUtf8()
            }
        }
        // Mapping happens after the token handling, so an ignored 401 still returns an error model
        // to the caller.
        val apiException = ApiException.from(e)
        val model = apiException.toResponse<QueryOfflinePayResultModel>()
        LogUtils.writeLog(
            "apiError", mutableMapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to bodyStr,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        // This return ends the function from inside catch, so failures never reach the phase-2
        // check.
        return model
    }.let { model ->
        if (model.code != 0) {
            // A response that reached the client without throwing can still carry a non-zero code;
            // this logs it with its reason, data and xid.
            LogUtils.writeLog(
                "apiError", mutableMapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        return model
    }
}
