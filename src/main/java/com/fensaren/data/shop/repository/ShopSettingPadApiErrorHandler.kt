/*
 * Fetches the pad shop settings for one shop and turns every outcome except coroutine cancellation
 * into a BaseModel, following the same steps as the organization-setting wrapper. Being offline is
 * raised as UnknownHostException and caught locally. HTTP failures may invalidate the token on a
 * 401, and their x-tid header and a bounded slice of the error body go into the phase 1 log.
 * Replies whose business code is not 0 are logged with phase 2 and still returned.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 错误处理包装方法：处理异常并返回BaseModel作为正常数据
suspend fun ShopRepository.handleShopSettingPadRequest(
        stackTrace: String,
        shopId: String
): BaseModel<ShopSettingModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Caught by the catch below, so the caller receives an error model built by
            // ApiException rather than an exception.
            throw UnknownHostException("Network disconnect")
        }

        shopApi.getShopSettingPad(shopId)
    } catch (e: Throwable) {
        // Rethrown so that coroutine cancellation is not reported or converted like a network
        // failure.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Within the grace period after a refresh, a 401 is ignored when a refresh is
                // requested or when the request's token differs from the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        // A request without an Authorization header yields null and counts as
                        // stale whenever a current token exists.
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
                    TokenManager.invalidateToken()
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            // The error body is read at most once here, capped at 8192 bytes, and decoded as UTF-8
            // for the log.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知(-1)时最多读取8192字节
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        // Maps any caught Throwable, including the offline UnknownHostException, to an
        // ApiException whose type name is logged.
        val it = ApiException.from(e)
        val errorModel = it.toResponse()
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
        // Leaves the function early, so failed calls skip the business-code check.
        return errorModel
    }

    // 业务错误码非0时上报
    if (model.code != 0) {
        // Nonzero business codes are logged together with reason, data and xid, falling back to
        // TidInterceptor's last tid when the model has none.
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
