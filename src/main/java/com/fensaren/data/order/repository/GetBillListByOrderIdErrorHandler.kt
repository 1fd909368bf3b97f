/*
 * Fetches the bill list for one order and shop through orderApi.listBillsByOrder. On success it
 * returns the server's BaseModel; on any failure other than cancellation it returns a BaseModel
 * built by ApiException.toResponse. The connectivity pre-check throws into the same catch path as
 * real call errors. In that path, an HttpException goes through the 401 token handling against
 * TokenManager, and its x-tid header and a bounded slice of its error body are added to a phase 1
 * "apiError" log. A completed call whose code is not 0 is logged as phase 2 but still returned to
 * the caller unchanged.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getBillListByOrderIdErrorHandler(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<BaseListModel<OrderBillModel>> {
    val result = try {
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
            // Caught below, which adds a phase 1 entry after this phase 0 entry and builds the
            // error response from this exception.
            throw UnknownHostException("Network disconnect")
        }
        orderApi.listBillsByOrder(orderId, shopId)
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging or token handling, so a cancelled coroutine
        // never produces an error response.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = (e as? HttpException)?.run {
            // A 401 only drops the token when it was sent with the current one
            if (code() == 401) {
                // A 401 has three outcomes: it is ignored while a refresh is requested inside the
                // recent-refresh window, or when the sent token differs from the current one;
                // otherwise the token is invalidated. A 401 outside the window always invalidates.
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
                        // This is the sent header value without its "Bearer " prefix. A missing
                        // header or response gives null, which differs from any non-null current
                        // token, so that 401 is ignored.
                        val sendToken = response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (sendToken != currentToken) {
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
            // When this header is missing, the log falls back to TidInterceptor.getLastTid().
            val xid = response()?.headers()?.get("x-tid")
            val message = response()?.errorBody()?.source()?.use { responseBody ->
                val buffer = Buffer()
                // Caps the single read at 8192 bytes: 5000 reads up to 5000, while 9000 or an
                // unknown length reads up to 8192.
                val contentLength = response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                responseBody.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
            xid to message
        } ?: (null to null)
        // Non-HTTP errors reach this point with a null xid and null httpMsg; the mapped type and
        // response code and msg still go into the log.
        val exception = ApiException.from(e)
        val response = exception.toResponse<BaseListModel<OrderBillModel>>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return response
    }
    // A non-zero code is logged together with its reason and data, but it is not turned into an
    // exception.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid?:TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return result
}
