/*
 * Fetches the open price list for one order and shop through the order API and returns a BaseModel
 * rather than throwing its failures; only coroutine cancellation propagates. A connectivity check
 * runs first. Any failure, including being offline, is converted by ApiException into an error
 * response, logged as phase 1 and returned early. A 401 may also invalidate the token held by
 * TokenManager. The stackTrace argument is only copied into the log entries.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun fetchOpenPriceList(
    stackTrace: String,
    repository: OrderRepository,
    orderId: String,
    shopId: String,
): BaseModel<BaseListModel<OpenPriceListModel>> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Offline is raised as an UnknownHostException so it takes the same catch path, and is logged
            // as phase 0 here and again as phase 1.
            throw UnknownHostException("Network disconnect")
        }
        repository.orderApi.listOpenPrices(orderId, shopId)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops, instead of the cancel being
        // logged and returned as an API error.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 for a request sent with an outdated token is ignored; otherwise the token is invalidated
            if (e.code() == 401) {
                // Within the refresh window, a 401 is ignored while a refresh is requested or when
                // the request carried a token other than the current one. Only a 401 for the
                // current token invalidates it.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // A request without an Authorization header yields null here, which
                        // differs from any non-null current token, so that 401 is ignored.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A null body length counts as 0 and gives an empty message. A length of 300 reads
                // at most 300 bytes, and 20000 reads at most 8192. The use block closes the source
                // afterwards.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to 8192 bytes
                val peekLen = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                source.read(buffer, peekLen)
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        val response = exception.toResponse<BaseListModel<OpenPriceListModel>>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg,
            "type" to exception.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace,
        ), force = true)
        return response
    }
    // A nonzero code is a business error inside a delivered body. It is logged with its reason and
    // data but returned unchanged, so handling it is left to the caller.
    if (response.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2, "code" to response.code, "msg" to response.msg,
            "reason" to response.reason, "data" to response.data,
            "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace,
        ), force = true)
    }
    return response
}
