/*
 * Queries third-party terminals for a platform and shop through shopApi and turns any failure
 * other than coroutine cancellation into a BaseModel built by ApiException. A disconnected network
 * throws UnknownHostException into the same catch, which produces a phase 0 and a phase 1 log
 * entry. An HTTP 401 may invalidate the token held by TokenManager. Every log entry includes the
 * caller's stackTrace.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * 这里统一处理 network 出现异常，和log记录功能
 */
internal suspend fun ShopRepository.getThirdPartyTerminalListOrError(
    stackTrace: String,
    platform: String,
    shopId: String,
    terminalId: String?,
    posId: String?,
): BaseModel<ThirdPartyTerminalListModel> = try {
    if (!NetworkUtils.isConnected()) {
        LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 0,
            "msg" to "Network disconnect",
            "stackTrace" to stackTrace), force = true)

        throw UnknownHostException("Network disconnect")
    }


    // platform and shop_id are always sent; terminal_id and pos_id are added only when non-null,
    // so a null leaves that key out of the query entirely.
    val query = mutableMapOf<String, String>().also {
        it["platform"] = platform
        it["shop_id"] = shopId
        terminalId?.let { terminal_id -> it["terminal_id"] = terminal_id }
        posId?.let { pos_id -> it["pos_id"] = pos_id }
    }
    // The response is returned as is. A non-zero code is only logged as phase 2, with the response
    // xid or the last tid.
    shopApi.queryThirdPartyTerminals(query).apply {
        if (this.code != 0) LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 2,
            "code" to this.code,
            "msg" to this.msg,
            "reason" to this.reason,
            "data" to this.data,
            "xid" to (this@apply.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
    }
} catch (httpE: Throwable) {
    // Cancellation must propagate rather than be converted into an error model.
    if (httpE is CancellationException) throw httpE
    var xid: String? = null
    var httpMsg: String? = null
    if (httpE is HttpException) {
        if (httpE.code() == 401) {
            // A 401 shortly after a refresh may belong to a request sent before it. The token is
            // invalidated only when no refresh is requested and the request's Bearer token matches
            // the current one.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(tag = "Exception", data = mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace))
                } else {
                    // 只有携带当前 token 的请求收到 401 才算真正失效
                    val requestToken = httpE.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(tag = "Exception", data = mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the recent-refresh window, any 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        xid = httpE.response()?.headers()?.get("x-tid")
        // Reads at most 8192 bytes of the error body for the log: a length of -1 (unknown) becomes
        // 8192, and a 500-byte body reads up to 500.
        httpMsg = httpE.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val count = (httpE.response()?.errorBody()?.contentLength() ?: 0L)
                .let { if (it < 0) 8 * 1024.toLong() else it }
            source.read(buffer,
                kotlin.math.min(8 * 1024.toLong(), count))
            buffer.readUtf8()
        }
    }

    // Builds the returned error model from the caught exception. It is logged as phase 1 together
    // with the HTTP code, the body excerpt and the cause's class name.
    ApiException.from(httpE).let { apie ->
        apie.toResponse<ThirdPartyTerminalListModel>().let { baseModel ->
            LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 1,
                "exception" to httpE::class.java.simpleName,
                "e.code" to if (httpE is HttpException) httpE.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apie.type.name,
                "cause" to (httpE.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace), force = true)
            baseModel
        }
    }
}
