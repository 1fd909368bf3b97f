/*
 * Sends a bill refund request and always hands back a BaseModel<BillRefundResultModel>. When the
 * call returns, the caller gets the live response; when anything throws, the caller gets an error
 * model built through ApiException. Each outcome is logged under the apiError tag with a phase
 * number: 0 when offline, 1 for a thrown failure, and 2 when the server returns a code other than
 * 0. The caller's stackTrace string is carried into every entry. A 401 may also invalidate the
 * shared token held by TokenManager.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

/**
 * Request failures never reach the caller: every Throwable from the block other than cancellation is
 * logged as phase 1 and turned into an error BaseModel through ApiException.
 */
suspend fun orderBillRefund(
    stackTrace: String,
    repository: OrderRepository,
    params: Map<String, Any>
): BaseModel<BillRefundResultModel> = try {
    if (NetworkUtils.isConnected()) {
        // A nonzero code is only logged here; the response is still returned to the caller as it
        // came.
        repository.orderApi.refundBill(params).also { response ->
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
        }
    } else {
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Throwing hands off to the catch below, so an offline call is logged twice: phase 0 here
        // and phase 1 there.
        throw UnknownHostException("Network disconnect")
    }
} catch (e: Throwable) {
    // Cancellation is rethrown so the coroutine still stops instead of being turned into an error
    // model.
    if (e is CancellationException) throw e
    var errorMsg: String? = null
    var xid: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            // Right after a refresh, a 401 may come from a request sent with the old token. Such a
            // 401 is logged and ignored, and it is also ignored while a refresh is requested.
            // Outside that window, every 401 invalidates the token.
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                    val originToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    // Only when the failed request carried the current token does the 401 count
                    // against it.
                    if (originToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                } else {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace,
                        )
                    )
                }
            } else {
                TokenManager.invalidateToken()
            }
        }

        // When this header is absent, the last recorded tid is used further down.
        xid = e.response()?.headers()?.get("x-tid")

        errorMsg = e.response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            // contentLength is -1 when unknown, which becomes 8192. For example, a 300-byte body
            // reads 300 bytes and a 20000-byte body reads 8192, so the logged text is capped.
            val len = e.response()?.errorBody()?.contentLength()?.takeIf { l -> l >= 0 } ?: 8192L
            // read takes up to that many bytes, and use closes the source afterwards.
            it.read(buffer, min(8192L, len))
            buffer.readUtf8()
        }
    }

    val exception = ApiException.from(e)
    val errorResponse = exception.toResponse<BillRefundResultModel>()

    val realXid = xid ?: TidInterceptor.getLastTid()

    LogUtils.writeLog(
        tag = "apiError",
        data = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to (errorResponse.code),
            "msg" to errorResponse.msg,
            "httpMsg" to errorMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to realXid,
            "stackTrace" to stackTrace
        ),
        force = true
    )
    errorResponse
}
