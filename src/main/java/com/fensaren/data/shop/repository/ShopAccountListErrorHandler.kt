/*
 * Fetches a shop's account list through shopApi.getShopAccounts and turns thrown failures, other
 * than coroutine cancellation, into a BaseModel holding an error code. Each stage writes a forced
 * apiError log tagged with a phase number: 0 when offline, 1 when the call throws, and 2 when the
 * server returns a nonzero code. A 401 consults TokenManager before invalidating the token, so a
 * stale request does not end a fresh session.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.ShopAccountListModel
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
 * stackTrace identifies the caller in the log entries; shopId is passed straight through to the
 * API.
 */
suspend fun ShopRepository.getShopAccountListWithErrorHandler(
    stackTrace: String, shopId: String
): BaseModel<ShopAccountListModel> {
    val result = try {
        // Going offline is reported by throwing inside the try block, so that case shares the
        // conversion and phase-1 logging path with real network errors.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
            ), force = true)
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getShopAccounts(shopId)
    } catch (e: Throwable) {
        // Rethrowing keeps structured concurrency intact; swallowing cancellation here would
        // return an error model from a coroutine that should stop.
        if (e is CancellationException) throw e
        val (tid, httpMsg) = if (e is HttpException) {
            // A 401 only ends the session when it was caused by the current token
            if (e.code() == 401) {
                // If the token was refreshed recently, this 401 might answer a request made before
                // the refresh. It is then ignored while a refresh is requested, or when the
                // request's token is not the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        ))
                    } else {
                        // A request with no Authorization header yields null, which never equals a
                        // non-null current token, so that 401 is ignored instead of invalidating
                        // the session.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            ))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // No recent refresh, so the 401 is treated as the current token being
                    // rejected.
                    TokenManager.invalidateToken()
                }
            }
            val tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KB of the error body for the log
            val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // A negative contentLength means the length is unknown, so 8192 is requested.
                // Otherwise the smaller of the length and 8192 is used; a 3000-byte body gives
                // 3000.
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            Pair(tid, httpMsg)
        } else {
            Pair(null, null)
        }
        // The error model comes from the exception's classification. Its code and msg are logged
        // next to the raw HTTP code and the captured body excerpt.
        val apiException = ApiException.from(e)
        val model: BaseModel<ShopAccountListModel> = apiException.toResponse<ShopAccountListModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        return model
    }
    // Phase 2 records server-side failures that arrived as a normal response; the model is still
    // returned without change.
    if (result.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2, "code" to result.code, "msg" to result.msg,
            "reason" to result.reason, "data" to result.data,
            "xid" to (result.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }
    return result
}
