/*
 * Requests the available-coupon count through crmApi and, except on coroutine cancellation, turns
 * a thrown failure into a BaseModel from ApiException instead of propagating it. apiError logs
 * come in phases: 0 when offline before sending, 1 for any caught failure, and 2 for a returned
 * response whose code is not 0.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/** 请求可用优惠券数量；断网、请求异常及业务错误码都会上报 apiError 日志 */
internal suspend fun CRMRepository.couponCountApiCall(stackTrace: String, params: Map<String, Any?>): BaseModel<CountModel> {
    return try {
        // Throwing here routes the offline case through the catch below, so it also gets a phase 1
        // log and an ApiException-built response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }

        crmApi.countAvailableCoupons(params as Map<String, Any>)

    } catch (e: Throwable) {
        // Rethrown so cancellation is neither logged nor turned into an error response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) { // 401 Unauthorized
                // Invalidates the token only when there was no recent refresh or the rejected
                // request carried the current token; otherwise the 401 is just logged.
                when {
                    !TokenManager.isRecentlyRefreshed() -> TokenManager.invalidateToken()
                    TokenManager.isRefreshRequested() -> LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken() -> LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)) // 宽限期内收到旧请求 401
                    else -> TokenManager.invalidateToken() // 收到新请求的401，刷新
                }
            }
            // Falls back to TidInterceptor's last id when the header is missing.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source -> // 读取错误响应
                val buffer = Buffer()
                val maxSize = 8192L // 最大读取大小（根据需求调整）
                // Unknown length (-1) reads up to 8192 bytes, 20000 reads 8192, 300 reads 300.
                val bodySize = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时（-1）按最大读取大小读取
                source.read(buffer, if (bodySize < 0) maxSize else minOf(maxSize, bodySize))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        val response = apiException.toResponse<CountModel>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )

        // Returns from the whole function, so the also block runs only for responses crmApi
        // returned without throwing.
        return response
    }.also {
        // Code 0 counts as success here; any other code is logged as a business error.
        if (it.code != 0) LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to it.code,
                "msg" to it.msg,
                "reason" to it.reason,
                "data" to it.data,
                "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
}
