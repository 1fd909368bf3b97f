/*
 * Fetches the delivery setting for a shop and turns every outcome into a BaseModel, except
 * cancellation or an error raised while recovering. An offline check logs and throws before any
 * request. A response with a nonzero code is logged and returned unchanged. Any other thrown
 * failure is logged and converted into a BaseModel through ApiException. A 401 may invalidate the
 * shared token held by TokenManager.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import java.net.HttpURLConnection

suspend fun ShopRepository.getDeliverySettingWithErrorHandling(shopId: String, stackTrace: String): BaseModel<DeliverySettingModel> =
    runCatching {
        // Throwing instead of returning sends the offline case through recover below, so it is
        // logged twice: as phase 0 here and as phase 1 there.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getDeliverySetting(shopId)
    }.onSuccess {
        // A code other than 0 is a server-side error, but it is only logged; the model still
        // reaches the caller as it is.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }
    }.recover {
        // Rethrowing keeps coroutine cancellation working instead of handing a cancelled caller an
        // error model.
        if (it is CancellationException) throw it
        if (it is HttpException) {
            if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Just after a token refresh, a 401 may come from a request sent with the old
                // token. In that window the token is invalidated only if the failed request
                // carried the current token. Outside it, any 401 invalidates the token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // A missing header or raw response gives null, which never matches the
                        // current token.
                        val cur = it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (cur != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // 仅当前令牌收到401时才使令牌失效
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }

        val xid = it.let { e -> (e as? HttpException)?.response()?.headers()?.get("x-tid") }
        // The error body is read once, with a cap: an unknown length (-1) asks for 8192 bytes, 300
        // asks for 300, and 20000 asks for 8192.
        val httpMsg = (it as? HttpException)?.let { e ->
            e.response()?.errorBody()?.source()?.use { source ->
                Buffer().let { buffer ->
                    // 长度未知时最多读取8192字节
                    source.read(
                        buffer,
                        e.response()?.errorBody()?.contentLength()?.let { length ->
                            if (length < 0L) 8192L else length.coerceAtMost(8192L)
                        } ?: 0L
                    )
                    buffer.readUtf8()
                }
            }
        }
        val errors = ApiException.from(it)
        val response = errors.toResponse<DeliverySettingModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to it.javaClass.simpleName,
                "e.code" to ((it as? HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to errors.type.name,
                "cause" to (it.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        // getOrThrow rethrows only what recover itself threw.
        response
    }.getOrThrow()
