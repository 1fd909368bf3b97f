/*
 * Sends one closeBarTab request for the given bar tab and shop, and always returns a BaseModel
 * instead of throwing, except when the coroutine is cancelled. It checks connectivity first, then
 * calls the repository's barTabApi, and logs any non-zero business code as phase 2. Any thrown
 * failure goes through 401 token handling and a capped read of the error body, then becomes an
 * error model through ApiException and is logged as phase 1. The caller-supplied stackTrace is
 * attached to every log entry, and the TokenManager state is shared with BarTabRepository, which
 * handles errors the same way.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class BarTabCancelEmptyOrderCall(private val repository: BarTabRepository, private val stackTrace: String, private val barTabId: String, private val shopId: String) {
    suspend fun execute(): BaseModel<Any?> {
        try {
            // Failing fast while offline still reaches the catch below, so the caller receives an
            // error model rather than an exception.
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog("apiError", mapOf( "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace ), force = true)
                throw UnknownHostException("Network disconnect")
            }
            val apiResult = repository.barTabApi.closeBarTab(barTabId, shopId)
            // A non-zero code is only logged; the model is returned unchanged, so the caller must
            // check code itself.
            if (apiResult.code != 0) {
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 2,
                    "code" to apiResult.code,
                    "msg" to apiResult.msg,
                    "reason" to apiResult.reason,
                    "data" to apiResult.data,
                    "xid" to (apiResult.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
            }
            return apiResult
        } catch (throwable: Throwable) {
            // Without this rethrow, a cancelled coroutine would be turned into an ordinary error
            // model and cancellation would stop propagating.
            if (throwable is CancellationException) throw throwable
            var httpErrorBody: String? = null
            var xid: String? = null
            if (throwable is HttpException) {
                // A 401 from a stale request is ignored during PIN login or within the grace period
                if (throwable.code() == 401) {
                    // The token is invalidated only when there was no recent refresh, or when the
                    // rejected request carried the current token; an old-token request that gets
                    // 401 right after a refresh is just logged.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // The Bearer prefix is stripped so the header value can be compared
                            // with the stored token.
                            val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
                xid = throwable.response()?.headers()?.get("x-tid")
                // use closes the source once it has been read, which releases the error body.
                throwable.response()?.errorBody()?.source()?.use { source: BufferedSource ->
                    val receiptLengthLimit: Int = 8192
                    val bufferData = Buffer()
                    val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) still reads up to the limit
                    val byteCount = if (contentLength < 0) receiptLengthLimit.toLong() else contentLength.coerceAtMost(receiptLengthLimit.toLong())
                    source.read(bufferData, byteCount)
                    httpErrorBody = bufferData.readUtf8()
                }
            }
            // The failure is converted into a typed exception whose toResponse model is returned
            // as a value.
            val nativeException = ApiException.from(throwable)
            val errorModel: BaseModel<Any?> = nativeException.toResponse()
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpErrorBody,
                "type" to nativeException.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true)
            return errorModel
        }
    }
}
