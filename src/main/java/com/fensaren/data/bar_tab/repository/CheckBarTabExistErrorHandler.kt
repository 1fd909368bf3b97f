/*
 * Calls the checkCustomerName endpoint with a shop id and customer name, returning its
 * BaseModel<Any?> without ever throwing except for coroutine cancellation. The flow matches the
 * pre-auth operate handler. Offline is logged as phase 0 and thrown into the shared catch. A
 * non-zero reply code is logged as phase 2 and passed through. Caught errors run the same 401
 * token checks and are converted by ApiException into a phase 1 logged response.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun BarTabRepository.checkBarTabExist(
    stackTrace: String,
    shopId: String,
    customerName: String
): BaseModel<Any?> {
    return try {
        // The connectivity check runs before any request, so an offline device never reaches
        // barTabApi.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true
            )
            // Thrown rather than returned so that the catch block builds the error response the
            // same way as for a network failure.
            throw UnknownHostException("Network disconnect")
        } else {
            barTabApi.checkCustomerName(shopId, customerName)
        }.also {
            // Code 0 counts as success and is not logged; any other code is still returned to the
            // caller, who must inspect it.
            if (it.code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true
                )
            }
        }
    } catch (e: Throwable) {
        // Rethrown before any logging so a cancelled caller sees no error response and no apiError
        // entry.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the session
            if (e.code() == 401) {
                // Without a recent refresh there is no grace period, so the 401 clears the session
                // at once.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (!TokenManager.isRefreshRequested()) {
                        // The token is read from the Authorization header of the request that
                        // failed, with its Bearer prefix stripped, for comparison with the stored
                        // token.
                        val usedToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        if (usedToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The rejected token is the current one, so the session is really
                            // invalid.
                            TokenManager.invalidateToken()
                        }
                    } else {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }
        // Only an HttpException carries response headers; for other errors this stays null and the
        // fallback trace id is used.
        val xidHeader = (e as? retrofit2.HttpException)?.response()?.headers()?.get("x-tid")
        val httpMsg = (e as? HttpException)?.let { httpException ->
            httpException.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                // The read length is capped at 8192 bytes; a negative, unknown length also reads
                // up to that cap, and use closes the source afterwards.
                val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) is read up to the cap
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        val e2 = ApiException.from(e)
        // The mapped code and message in this response are what both the log entry and the caller
        // see.
        val r = e2.toResponse<Any?>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to r.code,
                "msg" to r.msg,
                "httpMsg" to httpMsg,
                "type" to e2.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xidHeader ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // Returned after logging, with both the raw HTTP status and the mapped code recorded.
        r
    }
}
