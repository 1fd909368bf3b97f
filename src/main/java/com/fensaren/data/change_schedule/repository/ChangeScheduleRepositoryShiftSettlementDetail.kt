/*
 * Sends caller-built query params unchanged to querySettlementDetail and turns every failure into
 * an error BaseModel for the caller. A missing connection is logged and then thrown as
 * UnknownHostException, so offline, transport and HTTP failures all reach one handler. That
 * handler reconciles a 401 with TokenManager's refresh state, captures the x-tid header and a
 * bounded slice of the error body, and logs the model that ApiException produces. Responses
 * carrying a nonzero code pass through after their own log entry.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads settlement details using caller-supplied query params. Every Throwable except
 * cancellation is caught and returned as an error BaseModel; cancellation is rethrown.
 */
suspend fun ChangeScheduleRepository.getShiftSettlementDetail(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<ShiftSettlementModel> {
    val result = try {
        // Offline produces two apiError entries: phase 0 here, then phase 1 when the thrown
        // exception is handled below.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // handled below like any other failed request
            throw UnknownHostException("Network disconnect")
        }
        this.api.querySettlementDetail(params)
    } catch (e: CancellationException) {
        // This clause comes before the Throwable clause, so cancellation is matched first and is
        // never converted into a response.
        throw e
    } catch (e: Throwable) {
        var xid: String? = null
        var httpErr: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Without a recent refresh, the 401 clears the token. Within the grace period, it
                // is ignored while a refresh is pending, or when it came from a request that used
                // an older token.
                if (!TokenManager.isRecentlyRefreshed()) {
                    TokenManager.invalidateToken()
                } else if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // a 401 for a request sent with an older token is ignored
                    val taskToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // A 401 on a request that carried the current token still invalidates it, even
                    // within the grace period.
                    if (taskToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            }
            // Taken from the failed response so the log can be tied to that request. It is null
            // when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpErr = e.response()?.errorBody()?.source()?.use { source ->
                val maxBytes = 8 * 1024L
                // If the body reports -1 (unknown), the read is capped at 8192 bytes. A known size
                // below the cap, such as 512, is read exactly. The use block closes the source
                // afterwards.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                val buffer = Buffer()
                // contentLength is -1 when the length is unknown
                source.read(buffer, if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength))
                buffer.readUtf8()
            }
        }
        // The returned code and msg come from this conversion, not from the HTTP status. The
        // status is logged separately as e.code.
        val apiException: ApiException = ApiException.from(e)
        val errorResponse: BaseModel<ShiftSettlementModel> = apiException.toResponse()
        val log = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpErr,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", log, force = true)
        return errorResponse
    }
    // A non-zero code means the server answered but reported an error. The data and reason are
    // kept in the log, and the model is returned as received.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return result
}
