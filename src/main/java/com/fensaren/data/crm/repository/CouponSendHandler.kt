/*
 * Calls issueCoupon and turns every failure except coroutine cancellation into a BaseModel instead
 * of letting it escape. When offline, it logs phase 0 and throws UnknownHostException, which its
 * own catch then converts. A reply with a non-zero business code is logged as phase 2 and still
 * returned as is. A thrown error goes through ApiException.from and toResponse, and is logged as
 * phase 1 with the status, an error-body excerpt and a trace id. An HTTP 401 also decides, through
 * TokenManager, whether the current token is invalidated.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is only copied into log entries, and params is passed unchanged to issueCoupon.
 */
internal suspend fun CRMRepository.couponSendHandler(stackTrace: String, params: Map<String, Any>): BaseModel<Any> {
    var response: BaseModel<Any>
    try {
        if (NetworkUtils.isConnected()) {
            // 业务层 code 非 0 时落日志
            response = crmApi.issueCoupon(params).also { bm ->
                if (bm.code != 0) {
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 2,
                        "code" to bm.code,
                        "msg" to bm.msg,
                        "reason" to bm.reason,
                        "data" to bm.data,
                        "xid" to (bm.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                }
            }
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Thrown on purpose so the catch below builds the response, which writes a phase 1
            // entry after this phase 0 one.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of receiving an ordinary error
        // response.
        if (e is CancellationException) throw e
        var tid: String? = null
        // 读 http body 前 8KB 供日志，用完自动关闭
        val httpMsg: String? = if (e is HttpException) {
            if (e.code() == 401) {
                // Inside the recent-refresh window a 401 may come from a request sent with an
                // older token. It therefore invalidates only when no PIN-login refresh is
                // requested and the sent token equals the current one. Outside the window every
                // 401 invalidates.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val sentToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (sentToken == TokenManager.getCurrentToken()) {
                            TokenManager.invalidateToken()
                        } else {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            e.response()?.errorBody()?.source()?.use { source ->
                Buffer().also { buffer ->
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时为 -1，按上限读取
                    source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                }.readUtf8()
            }
        } else null
        val ex = ApiException.from(e)
        response = ex.toResponse()
        val cause = e.cause
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to (cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }

    return response
}
