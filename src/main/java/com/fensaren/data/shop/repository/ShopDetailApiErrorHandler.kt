/*
 * Queries a shop item's detail through the repository's shop API using the caller's params map,
 * and hands back a BaseModel even on failure; only coroutine cancellation escapes as an exception.
 * A connectivity check comes first and logs phase 0 when offline. A returned model with a nonzero
 * code is logged as phase 2. A thrown failure goes through the catch block, which may invalidate
 * the token on 401, gathers a trace id and up to 8 KiB of error body, maps the throwable with
 * ApiException, and logs phase 1.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ShopDetailApiErrorHandler(
    private val stackTrace: String,
    private val repository: ShopRepository,
    private val params: Map<String, @JvmSuppressWildcards Any?>
) {
    suspend fun execute(): BaseModel<ShopsItemModel> {
        return try {
            // Throwing here rather than returning lets the same catch path build the offline
            // response, so an offline call produces both a phase 0 and a phase 1 log.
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
            repository.shopApi.queryShopItemDetail(params)
        } catch (exception: Throwable) {
            // Without this rethrow, a cancelled coroutine would be swallowed and reported as an
            // API error.
            if (exception is CancellationException) throw exception
            var xid: String? = null
            var errBodyStr: String? = null
            // The original throwable stays in exception for class name, HTTP code and cause in the
            // log; newException becomes the mapped ApiException.
            var newException = exception
            if (newException is HttpException) {
                if (newException.code() == 401) {
                    // Within the refresh grace period only a 401 for the current token invalidates it
                    if (TokenManager.isRecentlyRefreshed()) {
                        // A pending PIN login means any 401 arriving now came from an older
                        // request, so it is logged and ignored.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            val authorization: String? =
                                newException.response()?.raw()?.request?.header("Authorization")
                            // The stripped header is compared with the current token. If a request
                            // carried token A and a refresh has since stored B, the mismatch
                            // leaves B in place. A request with no Authorization header gives
                            // null, which equals only a null current token.
                            val requestToken = authorization?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else TokenManager.invalidateToken()
                        }
                    } else TokenManager.invalidateToken()
                }
                // This takes the trace id from the x-tid header, or TidInterceptor.getLastTid()
                // when missing. The read below requests min(8192, contentLength) bytes: 512
                // requests 512, 50000 requests 8192, and 0 reads nothing.
                xid = newException.response()?.headers()?.get("x-tid")
                // Read at most 8 KiB of the error body for the log
                newException.response()?.errorBody()?.source()?.use {
                    // use closes the source after reading; an unknown length reads up to 8 KiB.
                    errBodyStr = Buffer()
                        .apply { it.read(this, min(8192L, newException.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0L }?:8192L)) }
                        .readUtf8()
                }
            }
            // ApiException.from accepts any throwable here, including the offline
            // UnknownHostException and non-HTTP errors.
            newException = ApiException.from(newException)
            // The response type is given explicitly so toResponse builds a BaseModel of
            // ShopsItemModel matching the return type of execute.
            newException.toResponse<ShopsItemModel>().let {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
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
                    ),
                    force = true
                )
                // The early return skips the apply block, so phase 2 logging covers only models
                // the API actually returned.
                return it
            }
        }.apply {
            // A nonzero code means the server answered but reported failure; it is logged with its
            // reason and data, and the model is still returned unchanged.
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
