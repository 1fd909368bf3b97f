/*
 * Fetches a shop's call-waiter setting through repository.shopApi and always hands back a
 * BaseModel, so callers get an error model instead of an exception. Each failure point is logged
 * under "apiError" with a phase number: 0 when offline, 1 for a thrown exception, 2 for a
 * delivered response with a non-zero code. An HTTP 401 also feeds TokenManager, which may
 * invalidate the stored token depending on its refresh state. Caught exceptions are converted
 * through ApiException.from and toResponse, while cancellation still propagates.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.CallWaiterSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

private suspend fun callWaiterSettingApiErrorHandler(
    stackTrace: String,
    repository: ShopRepository,
    shopId: String,
): BaseModel<CallWaiterSettingModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Thrown rather than returned, so an offline call goes through the same catch, logging
            // and conversion as any failure.
            throw UnknownHostException("Network disconnect")
        }
        repository.shopApi.getCallWaiterSetting(shopId)
    } catch (e: Throwable) {
        // Cancellation is rethrown so that cancelling the coroutine stops the caller instead of
        // being turned into an error model.
        if (e is CancellationException) throw e
        var requestXid: String? = null
        var httpBody: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Within the grace period a 401 only invalidates the token if it was sent with the current one
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested, the 401 is only logged and the token is left
                    // untouched.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The token is read back from the Authorization header of the request that
                        // failed, minus its Bearer prefix; a missing header gives null, which
                        // never matches a non-null current token.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the grace period, any 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
            // The x-tid header of the failed response tags the phase 1 entry; when it is absent,
            // TidInterceptor.getLastTid() is used instead.
            requestXid = e.response()?.headers()?.get("x-tid")
            httpBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Caps the body read at 8192 bytes: a declared length of 300 reads 300, 20000
                // reads 8192, and an unknown length of -1 reads 8192.
                val peekSize = minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L)
                // A single read copies up to peekSize bytes into the buffer, and use closes the
                // source afterwards.
                source.read(buffer, peekSize)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val errorModel = apiException.toResponse<CallWaiterSettingModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (requestXid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The early return means the code below the try only ever sees responses the API actually
        // delivered.
        return errorModel
    }
    // A delivered response with a non-zero code is logged as phase 2 but is still returned to the
    // caller unchanged.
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
