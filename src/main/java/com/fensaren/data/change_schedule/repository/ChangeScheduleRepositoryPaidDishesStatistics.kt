/*
 * Sends caller-built params to api.queryDishesStatistics for paid-dish SKU statistics and returns
 * a BaseModel in every case except coroutine cancellation. A reply with a non-zero code is logged
 * as phase 2 and returned as it is. Throws go to handlePaidDishesError, which applies the 401
 * token rules, captures at most 8192 bytes of the error body and logs phase 1 before returning
 * ApiException's response.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Same flow as operationDetail: params go to queryDishesStatistics as given, and failures
 * become a BaseModel instead of throwing.
 */
suspend inline fun ChangeScheduleRepository.paidDishesStatistics(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<BaseListModel<ProductSkuModel>> =
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // The UnknownHostException routes the offline case through handlePaidDishesError, so it is
            // logged as both phase 0 and phase 1.
            throw UnknownHostException("Network disconnect")
        }
        // Type erasure means this cast does no runtime check, so the map, including any null
        // values, reaches the api exactly as the caller built it.
        this.api.queryDishesStatistics(params as Map<String, Any>).also {
            // A non-zero code is logged but not thrown, so callers must check the returned code
            // themselves.
            if (it.code != 0) {
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
            }
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown before the handler runs so that the coroutine can stop instead
        // of receiving an error model.
        if (e is CancellationException) throw e
        handlePaidDishesError(e, stackTrace)
    }

suspend inline fun <T> ChangeScheduleRepository.handlePaidDishesError(
    e: Throwable,
    stackTrace: String
): BaseModel<T> {
    var xTid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        // A 401 from a stale request is ignored while a PIN login runs or within the grace period
        if (e.code() == 401) {
            // Within the refresh grace window, a 401 is ignored if a refresh was requested or if
            // the Authorization header without its Bearer prefix differs from the current token.
            // Outside the window, every 401 invalidates the token.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    TokenManager.invalidateToken()
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        // xTid stays null for any failure that is not HTTP, so the log uses TidInterceptor's last
        // tid.
        xTid = e.response()?.headers()?.get("x-tid")
        val errorBody = e.response()?.errorBody()
        val bodySource = errorBody?.source()
        httpMsg = if (errorBody == null || bodySource == null) null
        else {
            bodySource.use {
                val buffer = Buffer()
                // The logged body is capped at 8192 bytes; shorter bodies are read up to their
                // declared length, and bodies of unknown length up to the cap.
                val declaredLength = e.response()?.errorBody()?.contentLength() ?: 0L
                it.read(buffer, if (declaredLength < 0L) 8192L else min(8192L, declaredLength))
                buffer.readUtf8()
            }
        }
    }
    // ApiException.from classifies the throwable, and toResponse gives the code and msg that the
    // caller sees.
    val apiException = ApiException.from(e)
    val response = apiException.toResponse<T>()
    // The phase 1 log keeps the raw HTTP status in e.code, which is an empty string for failures
    // that are not HTTP, next to the mapped code. This lets the two be compared.
    LogUtils.writeLog("apiError", mapOf(
        "phase" to 1,
        "exception" to e::class.java.simpleName,
        "e.code" to (if (e is HttpException) e.code() else ""),
        "code" to response.code,
        "msg" to response.msg,
        "httpMsg" to httpMsg,
        "type" to apiException.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xTid ?: TidInterceptor.getLastTid()),
        "stackTrace" to stackTrace
    ), force = true)
    return response
}
