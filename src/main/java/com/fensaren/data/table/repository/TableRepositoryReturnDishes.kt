/*
 * Sends a return-dishes request for a single dish on a sub-order, authorised by a PIN code, and
 * always gives back a BaseModel of DishRefundResultModel, except on cancellation. The flow is
 * fixed: check connectivity, build the request map, call the API, and log any non-zero business
 * code while still returning that response. Any other throwable is logged with its HTTP details
 * and converted through ApiException into an error response. On an HTTP 401, TokenManager state
 * decides whether the current token is invalidated or the 401 is ignored as stale.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.DishRefundResultModel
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
 * Only one dish id and count are sent per call. The pinCode travels as the granter PIN, and
 * stackTrace is used only in log entries.
 */
suspend fun TableRepository.returnDishesWithErrorHandling(
    stackTrace: String,
    shopId: String,
    subOrderId: String,
    dishId: String,
    dishNum: Int,
    otherReason: String,
    reason: String,
    pinCode: String,
): BaseModel<DishRefundResultModel> {

    return try {
        // Raising UnknownHostException inside the try routes the offline case through the same
        // conversion as real network errors, after writing a phase 0 log.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        val api = api
        // The keys are the wire field names. dishes_items is a one-element list wrapping the
        // single id/num pair, for example id "d1" with num 2.
        val params = mapOf(
            "shop_id" to shopId,
            "sub_order_id" to subOrderId,
            "dishes_items" to listOf(
                mapOf(
                    "id" to dishId,
                    "num" to dishNum,
                )
            ),
            "other_reason_vale" to otherReason,
            "reason" to reason,
            "granter_pin_code" to pinCode,
        )
        val response = api.returnDishes(params)
        // The server answered, but with a business error. It is logged as phase 2, with xid
        // falling back to the last tid, and the response itself is passed through unchanged.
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
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }
        response
    } catch (throwable: Throwable) {
        // Rethrowing cancellation keeps structured concurrency working, because the broad catch
        // would otherwise return an error model for a cancelled coroutine.
        if (throwable is CancellationException) throw throwable
        var xid: String? = null
        var httpMsg: String? = null
        if (throwable is HttpException) {

            if (throwable.code() == 401) {
                // When a refresh happened recently, two cases ignore the 401 and only log it: a
                // refresh is still requested, or the rejected request carried a token other than
                // the current one.
                if(TokenManager.isRecentlyRefreshed()) {
                    if(TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                    else {
                        // Only a 401 for the token currently in use invalidates it
                        val usedToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Comparing the Bearer-stripped header against the current token separates
                        // stale requests from a rejection of the live token. Only a match reaches
                        // invalidateToken.
                        if(usedToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                        else{
                            TokenManager.invalidateToken()
                        }
                    }
                }
                else{
                    // With no recent refresh, any 401 drops the token.
                    TokenManager.invalidateToken()
                }
            }
            // x-tid from the failed response is preferred for log correlation, and getLastTid is
            // used only when it is absent.
            xid = throwable.response()?.headers()?.get("x-tid")
            httpMsg = throwable.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // An unknown body length is reported as -1 and becomes an 8192-byte limit, while a
                // 500-byte body gives a limit of 500. Bodies larger than 8192 bytes are truncated
                // in the log.
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                val limit = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                it.read(buffer, limit)
                buffer.readUtf8()
            }
        }
        val apiError = ApiException.from(throwable)
        // Every caught failure becomes a BaseModel typed to DishRefundResultModel, so the declared
        // return type holds on error paths too.
        val errorResponse = apiError.toResponse<DishRefundResultModel>()
        // This phase 1 entry is written for every caught failure, including the offline case, and
        // records the exception class, the HTTP code (empty string if not HTTP), the converted
        // code and msg, and the raw error body excerpt.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        errorResponse
    }
}
