/*
 * Sends one taxpayer-info update request and returns a BaseModel either way; no failure escapes
 * except coroutine cancellation. invoke checks connectivity first, then calls the CRM API, and one
 * catch block handles any Throwable from either step. In that block a 401 may invalidate the
 * shared TokenManager token, and the failure is converted through ApiException and logged as phase
 * 1. A call that succeeds at the HTTP level but has a body code other than 0 is logged as phase 2
 * and still returned unchanged, so callers must check code themselves.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class TaxpayerUpdateHandler(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val model: UpdateTaxpayerInfoModel
) {
    suspend operator fun invoke(): BaseModel<Any> {
        val response = try {
            // 1. 网络前置检查
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                    force = true
                )
                // Going offline is thrown as an UnknownHostException, so it passes through
                // the same conversion and phase 1 logging as real failures.
                throw UnknownHostException("Network disconnect")
            }

            // 2. API请求
            repository.crmApi.updateTaxpayerInfo(model)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still stops, instead of being turned into
            // an ordinary error result.
            if (e is CancellationException) throw e
            var xid: String? = null
            val httpMsg = when(e){
                is HttpException -> {
                    // Token无效处理
                    if (e.code() == 401) {
                        // Inside the recent-refresh window, a 401 may come from a request sent
                        // with the old token. Outside the window, any 401 invalidates the token.
                        // Inside it, the token is invalidated only when no PIN refresh is pending
                        // and the rejected request's Bearer value equals the current token.
                        if (TokenManager.isRecentlyRefreshed()) {
                            // 如果当前PIN码登录刷新在进行中，直接忽略PIN码刷新之前已经发出去的请求的401错误
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                // 当前请求的Token和已经刷新的Token不一样，则不失效Token
                                if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog("Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // The server's x-tid is kept for the phase 1 log; when it is absent, the
                    // interceptor's last tid is logged instead.
                    xid = e.response()?.headers()?.get("x-tid")
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // A missing error body gives 0, so zero bytes are requested and httpMsg is
                        // empty. An unknown length (-1) requests 8192 bytes. For example, 20000
                        // requests 8192 and 300 requests 300. A single read may return fewer bytes
                        // than requested.
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // 最多读取8192字节，长度未知时按上限读取
                        source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                        buffer.readUtf8()
                    }
                }else -> null
            }

            // One ApiException produces both the returned model and the logged code, msg and type,
            // so the log matches what the caller receives.
            val apiException = ApiException.from(e)
            val errorResponse = apiException.toResponse<Any>()
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName, // 异常类名
                    "e.code" to if (e is HttpException) e.code() else "", // 仅HttpException有效
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            return errorResponse
        }
        // 3. 业务错误日志
        if (response.code != 0) {
            // Code 0 counts as success. Any other code is a business error: its reason and data
            // are logged, but it is not converted into an exception.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        return response
    }
}
