/*
 * Calls the shop API for one shop's organization settings and always returns a BaseModel; the only
 * exception it lets through is coroutine cancellation. A missing network is raised as
 * UnknownHostException inside the try, so it goes through the same catch path as real failures. In
 * the catch, an HTTP 401 may invalidate the stored token, and the x-tid header and up to 8192
 * bytes of the error body are collected. ApiException then turns the failure into an error model.
 * Logs carry phase 0 for offline, 1 for exceptions and 2 for replies whose business code is not 0.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.ShopOrgSettingModel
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
 * 获取店铺组织设置的API错误处理包装方法
 * 异常时返回由ApiException转换的BaseModel，并上报错误日志
 */
suspend fun ShopRepository.handleShopOrgSettingRequest(
        stackTrace: String,
        shopId: String
): BaseModel<ShopOrgSettingModel> {
    val model = try {
        // 检查网络连接状态
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                    tag = "apiError",
                    data = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                    force = true
            )
            // Thrown inside the try on purpose, so an offline call also gets the phase 1 log and
            // an error model, and leaves two log entries in total.
            throw UnknownHostException("Network disconnect")
        }

        shopApi.getOrgSettingByShop(shopId)
    } catch (e: Throwable) {
        // Cancellation must propagate so the coroutine actually stops; otherwise the Throwable
        // catch would turn it into an ordinary error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 that arrives soon after a token refresh may come from a request sent with
                // the old token, so the token is cleared only when the rejected request carried
                // the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        // Strips "Bearer " so the value can be compared with the stored token; a
                        // missing header gives null, which differs from any non-null current token
                        // and is treated as stale.
                        val tokenInRequest = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (tokenInRequest != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the refresh grace period, every 401 clears the token.
                    TokenManager.invalidateToken()
                }
            }

            // Stays null when the header is absent; the log then falls back to the last tid
            // recorded by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Bounds a single read: a 300-byte body asks for 300 bytes, a 20000-byte body for
                // 8192, and an unknown length (-1) for 8192; use closes the source afterwards.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知(-1)时最多读取8192字节
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        val it = ApiException.from(e)
        val errorModel = it.toResponse<ShopOrgSettingModel>()
        
        LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to ((e as? HttpException)?.code() ?: ""),
                    "code" to errorModel.code,
                    "msg" to errorModel.msg,
                    "httpMsg" to httpMsg,
                    "type" to it.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
        )
        // Returns from the whole function, so the phase 2 check below only ever sees replies that
        // arrived without an exception.
        return errorModel
    }

    // 业务错误码非0时上报
    if (model.code != 0) {
        LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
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
