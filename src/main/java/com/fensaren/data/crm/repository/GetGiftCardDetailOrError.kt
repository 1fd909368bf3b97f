/*
 * Fetches gift card detail for one supplier and card number through crmApi, and reports failures
 * as a returned BaseModel rather than a thrown error; only coroutine cancellation is rethrown. A
 * lost connection is turned into an UnknownHostException so that it takes the same catch path as
 * any other network failure. A reply with a nonzero code is logged as phase 2 and returned
 * unchanged. A thrown error is logged as phase 1 and converted with ApiException.from and
 * toResponse. An HTTP 401 additionally consults TokenManager to decide whether the current token
 * should be invalidated.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.getGiftCardDetailOrError(
    stackTrace: String,
    supplierId: String,
    cardNumber: String
): BaseModel<GiftCardDetailModel> {
    try {
        // Throwing here rather than returning lets the catch block log phase 1 and build the error
        // model just as it does for real network errors.
        val netConnect = NetworkUtils.isConnected()
        if (!netConnect) {
            LogUtils.writeLog("apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        val model = crmApi.getGiftCardDetail(
            mapOf(
                "supplier_id" to supplierId,
                "card_number" to cardNumber
            )
        )
        // A reply that parsed but carries a nonzero code is not an exception, so it is logged here
        // with the server xid, falling back to the last tid, and still returned as is.
        if (model.code != 0) {
            LogUtils.writeLog("apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        return model
    } catch (e: Throwable) {
        // Cancellation must keep propagating so the coroutine stops; folding it into an error
        // model would let a cancelled caller carry on.
        if (e is CancellationException) throw e
        var tid: String? = null
        var responseBody: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // This is the token the failed request was sent with, read from its
                        // Authorization header; a missing header gives null. For example, with
                        // current token B, a 401 from a request sent with A is only logged, while
                        // the same 401 sent with B invalidates B.
                        val oldCid =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (oldCid != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception",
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
                    // Outside the recent-refresh window, every 401 invalidates the current token.
                    TokenManager.invalidateToken()
                }
            }
            // The tid from the response header is preferred over TidInterceptor's last tid in the
            // phase 1 log.
            tid = e.response()?.headers()?.get("x-tid")
            responseBody = e.response()?.errorBody()?.source()?.use { source ->
                val bufferSize = 8192L
                val buffer = okio.Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                source.read(buffer, if (contentLength < 0) bufferSize else minOf(bufferSize, contentLength))
                buffer.readUtf8()
            }
        }
        // The throwable is classified into an ApiException and turned into the model the caller
        // gets, so callers check code and msg instead of catching.
        val ex = ApiException.from(e)
        val errorResponse = ex.toResponse<GiftCardDetailModel>()
        LogUtils.writeLog("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to responseBody,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }
}
