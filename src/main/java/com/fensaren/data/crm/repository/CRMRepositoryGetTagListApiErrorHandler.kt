/*
 * Fetches customer tag options from the CRM API with the given params and returns every outcome
 * except coroutine cancellation as a BaseModel, logging each failure. Before the call it checks
 * connectivity, and it throws UnknownHostException when offline so that case goes through the same
 * catch path. In the catch, an HTTP 401 may invalidate the token, and the error body and the x-tid
 * header are captured. ApiException.from then builds the returned error model. Each log uses tag
 * apiError with a phase: 0 offline, 1 thrown exception, 2 response with a non-zero code.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.BufferedSource
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is a caller-supplied string attached to every log entry so it can be traced to the
 * call site; params go unchanged to the API.
 */
class CRMRepositoryGetTagListApiErrorHandler(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val params: Map<String, Any>
) {
    /**
     * The result is either the API's own BaseModel or, for any non-cancellation throwable, the
     * model from ApiException.toResponse, so callers never need a try around it.
     */
    suspend operator fun invoke(): BaseModel<BaseListModel<CustomerTagModel>> {
        val response = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    tag = "apiError",
                    data = mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Thrown inside the try, so the offline case is caught below, logged again as
                // phase 1 and mapped like any other network exception.
                throw UnknownHostException("Network disconnect")
            }
            repository.crmApi.listCustomerTagOptions(params)
        } catch (e: Throwable) {
            // Rethrown so cancellation propagates; otherwise it would become an error model and
            // the cancelled coroutine would keep running.
            if (e is CancellationException) throw e
            // HTTP 异常特殊处理
            if (e is HttpException) {
                // 401 特殊管控
                if (e.code() == 401) {
                    val tokenManager = TokenManager
                    // 检查 401 错误的来源：如果最近刷新过，视为旧请求噪音；否则才更新
                    val isRecentRefresh = tokenManager.isRecentlyRefreshed()
                    // In the recent-refresh window a 401 may come from a request sent with the old
                    // token, so the token is invalidated only if the request carried the current
                    // one.
                    if (isRecentRefresh) {
                        // 宽限期内：
                        // 1. 如果正在登录（刷新中），直接忽略 401，无需检查 Token
                        if (tokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // 2. 如果未登录，才通过 Token 值判断
                            val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            // reqToken is the Authorization header without "Bearer "; a missing
                            // header gives null, which equals only a null current token, so the
                            // 401 is otherwise ignored as stale.
                            val curToken = tokenManager.getCurrentToken()
                            if (reqToken != curToken) {
                                LogUtils.writeLog(
                                    tag = "Exception",
                                    data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                tokenManager.invalidateToken()
                            }
                        }
                    } else {
                        // Outside the window every 401 invalidates the token, whatever token the
                        // request carried.
                        tokenManager.invalidateToken()
                    }
                }
            }
            // 最多读取 8KB 的错误响应体
            val httpMsg = if (e is HttpException) {
                // use closes the error body source after reading; a missing response or body
                // leaves httpMsg null.
                e.response()?.errorBody()?.source()?.use { source: BufferedSource ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时按上限读取
                    source.read(buffer, if (contentLength < 0) 8L * 1024 else minOf(8L * 1024, contentLength))
                    buffer.readUtf8()
                }
            } else null
            val httpXid = if (e is HttpException) {
                // When the header is absent, the log falls back to TidInterceptor.getLastTid().
                e.response()?.headers()?.get("x-tid")
            } else {
                null
            }
            // The same toResponse result is logged and returned, so the logged code and msg match
            // what the caller receives.
            val apiException = ApiException.from(e)
            val errorResponse = apiException.toResponse<BaseListModel<CustomerTagModel>>()
            // For non-HTTP throwables, e.code is logged as an empty string, and a missing cause is
            // logged as the text "null".
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (httpXid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Returning from the catch skips the phase-2 check below.
            return errorResponse
        }
        // Code 0 counts as success; any other code is only logged, and the response is returned
        // unchanged for the caller to handle.
        if (response.code != 0) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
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
