/*
 * Fetches a shop's role list through the repository's shop API and returns a BaseModel in place of
 * any thrown error except cancellation. Control runs from a connectivity check, to the request,
 * then to one of two logging paths. A failed call goes through the catch block, which may
 * invalidate the token on HTTP 401, logs the exception as phase 1 and returns an error model built
 * by ApiException. A completed call is logged as phase 2 only when its code is non-zero. The
 * caller's stackTrace string goes into every apiError entry.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

internal suspend fun fetchShopRoleList(
    repository: ShopRepository,
    shopId: String,
    stackTrace: String
): BaseModel<ShopRoleListModel> {
    val model: BaseModel<ShopRoleListModel> = try {
        // When offline the request is skipped, and the thrown UnknownHostException lands in the
        // catch below, so an offline call is logged twice: phase 0 here and phase 1 there.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.shopApi.queryUserRoles(mapOf("shop_id" to shopId))
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation still propagates instead of turning into an error
        // model.
        if (e is CancellationException) throw e
        val (xid, errBodyStr) = if (e is HttpException) {
            // A 401 coming from a request with an outdated token is only logged
            if (e.code() == 401) {
                // Inside the recent-refresh window a 401 invalidates the token only when the
                // request carried the current token. Outside that window any 401 invalidates it.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The Bearer prefix is stripped so the header can be compared with the
                        // stored token. A missing response or header gives null, which only
                        // matches a null current token.
                        val reqToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val curToken = TokenManager.getCurrentToken()
                        if (reqToken != curToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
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

            // The server's x-tid header is kept for the log, and the phase 1 entry falls back to
            // TidInterceptor's last tid when it is absent.
            val xid = e.response()?.headers()?.get("x-tid")

            // At most 8 KiB of the error body is read for the log
            val errBodyStr = e.response()
                ?.errorBody()
                ?.source()
                ?.let { src ->
                    src.use {
                        val buf = Buffer()
                        // For example, a 20000-byte body logs 8192 bytes, and an unknown
                        // length reads up to 8192.
                        val len = e.response()?.errorBody()?.contentLength() ?: 0L
                        val read = if (len < 0) 8 * 1024L else minOf(8 * 1024L, len)
                        it.read(buf, read)
                        buf.readUtf8()
                    }
                }

            Pair(xid, errBodyStr)
        } else {
            Pair(null, null)
        }
        // Callers get the code and msg from this model rather than an exception, because the catch
        // block returns it early.
        val apiException = ApiException.from(e)
        val errorModel: BaseModel<ShopRoleListModel> = apiException.toResponse<ShopRoleListModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to errBodyStr,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorModel
    }
    // A response that parsed but carries a non-zero code is still returned unchanged. It is only
    // logged here, with its reason and data.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return model
}
