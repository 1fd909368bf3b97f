/*
 * Fetches the upgrade popup model for a device type, shop and org through the repository's upgrade
 * API, and turns failures into a returned BaseModel rather than an exception; only coroutine
 * cancellation is rethrown. A connectivity check runs first. If the call returns, a model with a
 * nonzero code is logged as phase 2. If anything throws, the catch block handles 401 token
 * invalidation, collects a trace id and a capped error body, maps the throwable through
 * ApiException, and logs phase 1. Phase 0 marks only the offline check.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CheckUpgradePopupApiErrorHandler(
    private val stackTrace: String, private val repository: ShopRepository,
    private val deviceType: String, private val shopId: String, private val orgId: String
) {
    suspend fun execute(): BaseModel<UpgradePopupModel> {
        return try {
            // The offline case is thrown inside the try, so the catch below also converts it and
            // writes a phase 1 log after this phase 0 entry.
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ), force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            repository.getUpgradeApi().checkUpgradePopup(deviceType, shopId, orgId)
        } catch (exception: Throwable) {
            // Rethrown so coroutine cancellation propagates instead of being converted into an
            // error response.
            if (exception is CancellationException) throw exception
            var xid: String? = null
            var errBodyStr: String? = null
            // exception keeps the raw throwable for the log fields, while newException is later
            // reassigned to its ApiException form.
            var newException = exception
            if (newException is HttpException) {
                if (newException.code() == 401) {
                    // Within the refresh grace period only a 401 for the current token invalidates it
                    if (TokenManager.isRecentlyRefreshed()) {
                        // While a PIN login is in progress, the 401 is ignored without checking
                        // which token the request carried.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            val authorization: String? =
                                newException.response()?.raw()?.request?.header("Authorization")
                            // Example: a request sent with token A gets its 401 after a refresh to
                            // B, so A differs from B and the token is kept. A missing header
                            // yields null, which matches only a null current token.
                            val requestToken = authorization?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else TokenManager.invalidateToken()
                        }
                    } else TokenManager.invalidateToken()
                }
                // This is the server trace id from the response header; when it is absent, both
                // logs fall back to TidInterceptor's last tid. The body read below asks for
                // min(8192, contentLength): a length of 300 requests 300 bytes, 20000 requests
                // 8192, and 0 yields an empty string.
                xid = newException.response()?.headers()?.get("x-tid")
                // Read at most 8 KiB of the error body for the log
                newException.response()?.errorBody()?.source()?.use {
                    // The source is closed by use; when the length is unknown, up to 8 KiB is read.
                    errBodyStr = Buffer()
                        .apply { it.read(this, min(8192L, newException.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0L } ?: 8192L)) }
                        .readUtf8()
                }
            }
            // Every caught throwable, HTTP or not, goes through ApiException.from, whose
            // toResponse builds the model handed back to the caller.
            newException = ApiException.from(newException)
            newException.toResponse().let {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to exception.javaClass.simpleName,
                        "e.code" to ((exception as? HttpException)?.code() ?: ""),
                        "code" to it.code,
                        "msg" to it.msg,
                        "httpMsg" to errBodyStr,
                        "type" to newException.type.name,
                        "cause" to (exception.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true
                )
                // This returns from execute directly, so the apply block below runs only for a
                // model the API call itself returned.
                return it
            }
        }.apply {
            // A returned model whose code is not 0 is logged as phase 2 with its reason and data;
            // code 0 passes without a log.
            if (code != 0) LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}
