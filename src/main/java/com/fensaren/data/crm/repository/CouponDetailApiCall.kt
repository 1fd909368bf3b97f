/*
 * Fetches coupon details through crmApi with the given params and, unless the coroutine is
 * cancelled, converts any thrown failure into a BaseModel made by ApiException rather than letting
 * it escape. Three apiError log phases mark where a call went wrong: 0 for no network before
 * sending, 1 for a caught exception, and 2 for a normal response carrying a non-zero code.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/** 请求优惠券详情；断网、请求异常及业务错误码都会上报 apiError 日志 */
internal suspend fun CRMRepository.couponDetailApiCall(stackTrace: String, params: Map<String, Any?>): BaseModel<CouponDetailModel> {
    return try {
        // The UnknownHostException thrown for the offline case is caught just below, so it is
        // logged twice (phases 0 and 1) and still yields a response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }

        crmApi.getCouponDetail(params as Map<String, Any>)

    } catch (e: Throwable) {
        // Cancellation must keep propagating; converting it would hide the cancelled coroutine
        // from its caller.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) { // 401 Unauthorized
                // Order matters: without a recent refresh the token is invalidated at once; with
                // one, a pending refresh request or a token mismatch with the request's
                // Authorization header means the 401 is only logged.
                when {
                    !TokenManager.isRecentlyRefreshed() -> TokenManager.invalidateToken()
                    TokenManager.isRefreshRequested() -> LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken() -> LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)) // 宽限期内收到旧请求 401
                    else -> TokenManager.invalidateToken() // 收到新请求的401，刷新
                }
            }
            // Trace id for the log, using TidInterceptor's last id when absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source -> // 读取错误响应
                val buffer = Buffer()
                val maxSize = 8192L // 最大读取大小（根据需求调整）
                // Caps the read: -1 reads up to 8192 bytes, 5000 reads 5000, 9000 reads 8192.
                val bodySize = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时（-1）按最大读取大小读取
                source.read(buffer, if (bodySize < 0) maxSize else minOf(maxSize, bodySize))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        val response = apiException.toResponse<CouponDetailModel>()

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

        // A non-local return that skips the also block, so phase 2 never fires for failures
        // already logged as phase 1.
        return response
    }.also {
        // Only responses that did not throw reach here; a code other than 0 is reported as a
        // business error.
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
