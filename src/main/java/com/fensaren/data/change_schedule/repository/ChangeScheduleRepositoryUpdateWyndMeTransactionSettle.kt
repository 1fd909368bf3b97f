/*
 * Calls api.getFinixCloudInPerson for a shop and returns a BaseModel instead of throwing; only
 * CancellationException is rethrown. When offline, it logs the problem and throws
 * UnknownHostException, so that case goes through the same catch path as real failures. A non-zero
 * business code is logged but the response is still returned. Other throwables become a response
 * built by ApiException, after 401 token handling and after reading the x-tid header and up to
 * 8192 bytes of the error body for the log.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is only copied into the log entries. Phase 0 marks offline, 1 marks an exception and
 * 2 marks a business-code failure.
 */
suspend fun ChangeScheduleRepository.updateWyndMeTransactionSettle(
    shopId: String,
    stackTrace: String
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Throwing here also writes a phase 1 entry, so going offline logs twice.
            throw UnknownHostException("Network disconnect")
        }
        val response = api.getFinixCloudInPerson(shopId)
        // Code 0 counts as success. Callers must check the code themselves.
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
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        response
    } catch (t: Throwable) {
        // Rethrowing keeps coroutine cancellation working instead of turning it into an error
        // response.
        if (t is CancellationException) throw t
        // 1. 从异常中安全提取 HTTP 信息
        val (tid, httpMsg) = (t as? HttpException)?.let { httpException ->
            if (httpException.code() == 401) {
                // Within the recent-refresh window, a 401 is ignored while a refresh is requested.
                // Otherwise the token is invalidated only if the failed request carried the
                // current token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()){
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    }else{
                        // 检查该401是不是旧token的请求
                        val oldToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        // For example, if a request sent token A and a refresh then stored B, A !=
                        // B and the 401 is ignored.
                        if (oldToken != currentToken){
                            // 现有的token不是旧请求发送的token
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        }else{
                            // 现有token与旧token相等，表示此时仍然是使用旧token造成的401
                            TokenManager.invalidateToken()
                        }
                    }

                } else {
                    TokenManager.invalidateToken()
                }
            }
            // If this header is absent, the log falls back to TidInterceptor.getLastTid().
            val tid = httpException.response()?.headers()?.get("x-tid")
            
            val errorBody = httpException.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) reads up to 8192 bytes, 300 reads 300, and 20000 is
                // capped at 8192.
                val byteCount = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                source.read(buffer, byteCount)
                buffer.readUtf8()
            }
            Pair(tid, errorBody)
        } ?: Pair(null, null)
        // 2. 统一转换并分类异常
        val apiException = ApiException.from(t)
        // 3. 构建统一响应体
        val errorCodeResponse = apiException.toResponse<Any>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to t.javaClass.simpleName,
            "e.code" to if(t is HttpException) t.code() else "",
            "code" to errorCodeResponse.code,
            "msg" to errorCodeResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        errorCodeResponse
    }
}
