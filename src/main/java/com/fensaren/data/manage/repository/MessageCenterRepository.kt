/*
 * Sends push device tokens and message-read requests through ShopSettingsApi, routing each call
 * through one wrapper that runs it on the IO dispatcher. The wrapper fails fast when offline and
 * logs any response whose code is non-zero. It converts every thrown error except cancellation
 * into a BaseModel through ApiException, so callers receive a model instead of an exception. For
 * HTTP 401 errors it decides whether to invalidate the stored token. It skips invalidation shortly
 * after a refresh when the request looks stale.
 */
package com.fensaren.data.manage.repository

import app.format.AppRuntimeConfig
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import api.ShopSettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import logging.Logger
import kotlin.coroutines.cancellation.CancellationException

class MessageCenterRepository(
    private val messageApi: ShopSettingsApi
) {
    /**
     * Succeeds only when the wrapped response code is 0. Any non-zero code becomes a failure
     * carrying CommonApiException, and that includes error models built from caught exceptions.
     */
    suspend fun setToken(token: String, userId: String): Result<Boolean> {

        val params = mapOf<String, Any>(
            "device_token" to token,
            "user_id" to userId,
            "country" to AppRuntimeConfig.countryCode,
            "business_code" to "DisooMerchant"
        )
        Logger.log("message-token-set === %s", "token: $token, userId: $userId")
        val apiResponse = apiErrorHandler {
            messageApi.postToken(params)
        }
        if (apiResponse.code == 0) {
            return Result.success(true)
        }
        return Result.failure(CommonApiException())
    }

    suspend fun readMessage(
        params: Map<String, Any>
    ): BaseModel<Any> {
        return apiErrorHandler {
            messageApi.readMessage(params)
        }
    }

    /**
     * The stackTrace default is evaluated before the switch to Dispatchers.IO, so it is taken on
     * the caller's thread.
     */
    private suspend fun apiErrorHandler(
        stackTrace: String = LogUtils.callStack(),
        call: suspend () -> BaseModel<Any>
    ): BaseModel<Any> {
        return withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        force = true,
                    )
                    // This is thrown inside the try, so handleError turns it into an error model
                    // and no request is sent. One offline call therefore writes both a phase 0 and
                    // a phase 1 log.
                    throw UnknownHostException("Network disconnect")
                }
                val response = call()
                // A non-zero code is only logged, and the response is still returned unchanged.
                // When the response has no xid, the log falls back to the last recorded tid.
                if (response.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true,
                    )
                }
                response
            } catch (e: Throwable) {
                // Cancellation is rethrown so coroutine cancellation still propagates instead of
                // being turned into an error model.
                if (e is CancellationException) throw e
                handleError(e, stackTrace)
            }
        }
    }

    private fun handleError(
        e: Throwable,
        stackTrace: String
    ): BaseModel<Any> {
        // 提取 x-tid 头
        var xTid: String? = null
        var errorResponseBody: String? = null
        if (e is HttpException) {
            // 若为401错误，需增加token校验
            if (e.code() == 401) {
                // Within the recent-refresh window, a 401 is ignored while a refresh is requested.
                // Otherwise the Authorization token, with "Bearer " removed, is compared to the
                // current token. A mismatch means the request carried an older token, so it is
                // ignored. Outside the window, every 401 invalidates the token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    } else {
                        // If the header is missing, requestToken is null. The comparison below
                        // then ignores the 401 unless the current token is also null.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                ),
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            xTid = e.response()?.headers()?.get("x-tid")
            // At most 8192 bytes of the error body are read, and use closes the source. For
            // example, a length of 300 reads up to 300 bytes, while an unknown length of -1 reads
            // up to 8192.
            errorResponseBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0
                // 长度未知时按上限读取
                source.read(buffer, if (length < 0) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        }

        // For errors other than HttpException, the 401 and body steps are skipped. xTid stays
        // null, so the log falls back to the last tid.
        val apiException = ApiException.from(e)

        val resp = apiException.toResponse<Any>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to errorResponseBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )

        return resp
    }
}
