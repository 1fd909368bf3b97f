/*
 * Requests a new gift card number for a shop from the CRM API and converts failures into an error
 * BaseModel built through ApiException rather than throwing. The flow is a connectivity check,
 * then the API call. After that comes either the catch path (401 token handling, error-body
 * capture, phase 1 log, early return) or the let block, which logs nonzero codes as phase 2.
 * Cancellation is the only throwable allowed through.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.GiftCardNumberModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.genGiftCardNewCardNumberWithErrorHandling(
    stackTrace: String,
    shopId: String
): BaseModel<GiftCardNumberModel> {
    return try {
        // When offline, no request is sent; the UnknownHostException lands in the catch and is
        // mapped by ApiException.from like a real lookup failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        this.crmApi.generateGiftCardNumber(shopId)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        // 注意：401 处理逻辑
        if (t is HttpException && t.code() == 401) {
            // For example, a 401 outside the refresh window invalidates at once. Inside the
            // window, if a refresh is requested, the 401 is only logged.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val requestToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Comparing tokens separates a stale request still carrying a replaced token
                    // from a rejection of the token now in use; only the latter invalidates.
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }

        // Read from the failed response's x-tid header. For non-HTTP failures or a missing header,
        // the log falls back to TidInterceptor.getLastTid().
        val xid = if(t is HttpException) t.response()?.headers()?.get("x-tid") else null
        val httpMsg = if(t is HttpException) t.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = t.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length is reported as -1; read up to the cap then
            source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            // readUtf8 decodes only what was read, so a long error body is logged truncated to at
            // most 8192 bytes.
            buffer.readUtf8()
        } else null
        val apiException = ApiException.from(t)
        val errorResp = apiException.toResponse<GiftCardNumberModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to if(t is HttpException) t.code() else "",
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This early return skips the let block, so catch-path errors are logged once as phase 1
        // and never as phase 2.
        return errorResp
    }.let {
        // Code 0 passes without logging; any other code from a normal response is logged together
        // with its reason, data and xid.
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
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        it
    }
}
