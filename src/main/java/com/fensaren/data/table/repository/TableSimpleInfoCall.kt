/*
 * Wraps the table simple-info request so the caller receives a BaseModel rather than an exception,
 * except for coroutine cancellation, which is rethrown. A connectivity check runs first. Then the
 * request goes out through the repository argument's tableApi, and a non-zero result code is
 * logged while the response is still returned. Any other throwable is caught, including the
 * UnknownHostException raised here when offline. A 401 leads to a TokenManager decision, the error
 * body and x-tid header are captured for the log, and ApiException converts the failure into a
 * response. Each apiError log carries the caller's stackTrace and a phase: 0 offline, 2 business
 * error, 1 exception.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

// ==================== 查询桌台简要信息 ====================

/**
 * 查询桌台简要信息
 */
internal suspend fun TableRepository.queryTableSimpleInfoCall(
    stackTrace: String,
    repository: TableRepository,
    shopId: String,
    tableQrCode: String
): BaseModel<TableSimpleInfoModel> {
    // The value of the whole try/catch is the function result, so both branches must end with a
    // BaseModel.
    return try {
        // 入参
        if (!NetworkUtils.isConnected()) {
            // Logged as phase 0 before throwing. The throw is caught by this function's own catch,
            // so an offline call also produces a phase 1 entry.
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
        // The QR code value is sent under the table_code key alongside shop_id.
        val response = repository.tableApi.queryTableSimpleInfo(
            requestBody = mapOf(
                "shop_id" to shopId,
                "table_code" to tableQrCode
            )
        )
        // 出参
        if (response.code != 0) {
            // A non-zero code is a business failure, not an exception. It is only logged, and the
            // xid falls back to the last tid recorded by TidInterceptor when the body has none.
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
        // Returned unchanged whether code is 0 or not; callers must check code themselves.
        response
    } catch (throwable: Throwable) {
        // Cancellation must propagate so the coroutine actually stops instead of being turned into
        // an error response.
        if (throwable is CancellationException) throw throwable
        var xtid: String? = null
        var httpExceptionResponseString: String? = null
        if (throwable is HttpException) {
            // 旧token请求的401忽略，否则使token失效
            if (throwable.code() == 401) {
                // Inside the recently-refreshed window a 401 may come from a request sent before
                // the refresh, so it is not trusted blindly.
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
                        // Example: header "Bearer abc" gives "abc"; if the current token is "xyz"
                        // the 401 is ignored. A missing header gives null, which counts as
                        // different unless the current token is also null.
                        val oldToken = throwable.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (oldToken != currentToken) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The failing request used the token still in use, so that token is
                            // invalidated.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the window every 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
            // Taken from the HTTP error response so the log can be matched to the server side.
            xtid = throwable.response()?.headers()?.get("x-tid")
            httpExceptionResponseString = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A null error body falls back to 0, so at most 8192 bytes are read, or none when
                // the length is 0.
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知(-1)时按上限读取
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                // A single read call, so the logged text holds only what that call returned.
                buffer.readUtf8()
            }
        }

        // The exception type and the response code/msg are both derived from the throwable here.
        val e = ApiException.from(throwable)
        val response = e.toResponse<TableSimpleInfoModel>()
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
        // The converted error response is returned in place of throwing.
        response
    }
}
