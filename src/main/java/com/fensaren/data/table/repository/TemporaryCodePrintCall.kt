/*
 * Runs the temporary-code print-content request with the same guarded flow as the simple-info
 * call. First it checks connectivity. Then it forwards the caller's params map to tableApi, logs a
 * non-zero result code and returns the response either way. Failures other than cancellation are
 * caught, including the self-thrown offline UnknownHostException. For these, any 401 is settled
 * against TokenManager's refresh state and the error body and x-tid are read. ApiException then
 * builds the returned error response. All apiError entries include stackTrace and a phase number
 * to tell the offline, business-error and exception paths apart.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

// ==================== 查询临时码打印内容 ====================

/**
 * 查询临时码打印内容
 */
internal suspend fun TableRepository.queryTemporaryCodePrintContentCall(
    stackTrace: String,
    repository: TableRepository,
    params: Map<String, Any>
): BaseModel<Map<String, Any>> {
    return try {
        // 入参
        if (!NetworkUtils.isConnected()) {
            // Phase 0 entry. The UnknownHostException that follows is caught below, so this case
            // also logs a phase 1 entry.
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // The params map is passed through untouched; the payload is a generic map, not a model.
        val response = repository.tableApi.queryTemporaryCodePrintContent(requestMap = params)
        // 出参
        if (response.code != 0) {
            // Business-level failure: logged without throwing, with xid taken from the body or
            // else the last tid.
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
        // Callers must inspect code, since failed results are returned the same way as successes.
        response
    } catch (throwable: Throwable) {
        // Rethrown so structured cancellation still works.
        if (throwable is CancellationException) throw throwable
        var xtid: String? = null
        var httpExceptionResponseString: String? = null
        if (throwable is HttpException) {
            // 旧token请求的401忽略，否则使token失效
            if (throwable.code() == 401) {
                // While a refresh is recent, a 401 may belong to a request that carried a token
                // from before it.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // Strips "Bearer " from the request's Authorization header, so "Bearer
                        // abc" is compared as "abc" against the current token.
                        val oldToken = throwable.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        // A mismatch means the request used an older token, so the 401 is only
                        // logged.
                        if (oldToken != currentToken) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Same token as the current one, so the rejection is real and the
                            // token is invalidated.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Without a recent refresh, a 401 always invalidates.
                    TokenManager.invalidateToken()
                }
            }
            // The x-tid header takes priority over the last tid for the log's xid.
            xtid = throwable.response()?.headers()?.get("x-tid")
            httpExceptionResponseString = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Unknown length (-1) reads up to 8192 bytes; a known length is capped at 8192.
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知(-1)时按上限读取
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                // Decodes whatever the single read returned as UTF-8 for the httpMsg log field.
                buffer.readUtf8()
            }
        }

        val e = ApiException.from(throwable)
        // The response type matches the success type, so the caller's signature holds on failure.
        val response = e.toResponse<Map<String, Any>>()
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpExceptionResponseString,
                "type" to e.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xtid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The error response is returned instead of an exception.
        response
    }
}
