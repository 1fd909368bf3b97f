/*
 * Loads a shop's delivery settings through shopApi with the same steps as the company-settings
 * loader: an offline check, 401 token rules, capture of the trace id and error body, conversion by
 * ApiException, and phased logging. Only coroutine cancellation escapes as an exception; every
 * other failure comes back as a BaseModel carrying the error.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.deliverySettingPadApiErrorHandler(
    stackTrace: String,
    shopId: String
): BaseModel<DeliverySettingModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // Phase 0 is logged before this throw, and the catch then logs the same failure again
            // as phase 1.
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getDeliverySetting(shopId)
    } catch (e: Throwable) {
        // Without this rethrow a cancelled caller would receive an error model and keep running.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            when (e.code()) {
                // Outside the recent-refresh window every 401 invalidates the token at once, with
                // no check of which token the request carried.
                401 -> if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中收到旧请求失败，直接忽略
                        LogUtils.writeLog(tag = "Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val header = e.response()?.raw()?.request?.header("Authorization")
                        // The token compared is the one the failed request actually sent, read
                        // from the raw OkHttp request behind the Retrofit response.
                        val tokenPrefix = header?.removePrefix("Bearer ")
                        // 宽限期内，检查token是否已更新
                        if (tokenPrefix != TokenManager.getCurrentToken()) {
                            // 收到旧请求的失败，忽略
                            LogUtils.writeLog(tag = "Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // 正常逻辑：token未变更，则清除
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 宽限期外，直接走正常逻辑
                    TokenManager.invalidateToken()
                }
            }
            // When the response has no x-tid header, the phase 1 log falls back to the last id
            // seen by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { src ->
                Buffer().apply {
                    // The use block closes the body source afterwards; the slice is at most
                    // min(8192, declared length), so a 20000-byte body yields at most 8192 bytes.
                    src.read(this, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                }.readUtf8()
            }
        }

        val exception = ApiException.from(e)
        val error = exception.toResponse<DeliverySettingModel>()

        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ), force = true
        )
        return error
    }.also {
        // Reached only on the success path, since the catch returns early; a non-zero code here is
        // a failure reported in the body, logged with its reason, data and xid.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ), force = true
            )
        }
    }
}
