/*
 * Requests the next update TTL from the dish API as a BaseModel<TTLModel>, with the same error
 * handling as the all-dishes call. nextUpdateTtlCall checks connectivity, then calls
 * getNextUpdateTtl with the caller's params. It logs phase 2 when the body's code is non-zero and
 * returns the body either way. Failures pass to this file's own private handleApiError, which is
 * visible only inside this file and so does not clash with the same-named function in the
 * all-dishes file. That handler decides whether a 401 invalidates the token, reads the x-tid
 * header and a capped slice of the error body, and logs phase 1.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.export_db.entity.TTLModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws for call failures. Any Throwable other than a coroutine cancellation, including the offline case, is caught and turned
 * into an error BaseModel by handleApiError.
 */
suspend fun nextUpdateTtlCall(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<TTLModel> {
    return try {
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
            // Caught by the Throwable clause below, so offline callers get an error model after
            // both a phase 0 and a phase 1 log entry.
            throw UnknownHostException("Network disconnect")
        }

        DishApiProvider.provideApi().getNextUpdateTtl(params).also { response ->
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
        }
    } catch (e: CancellationException) {
        // This clause must come before the Throwable one because the first matching catch wins;
        // otherwise cancellation would become an error model.
        throw e
    } catch (e: Throwable) {
        handleApiError<TTLModel>(e, stackTrace)
    }
}

private inline fun <reified T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var errorString: String? = null
    var tid: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                // 宽限期内：PIN登录进行中收到的401忽略
                if (TokenManager.isRefreshRequested()) {
                    // While a refresh is requested inside the grace period, the 401 is only logged
                    // and the token is left alone.
                    LogUtils.writeLog(
                        tag = "Exception",
                        data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 请求携带的token不是当前token则忽略，否则invalidateToken
                    if(e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The rejected request used the token that is still current, so it is
                        // invalidated even inside the grace period; a request with no
                        // Authorization header yields null and cannot reach this branch while a
                        // current token exists.
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // 不在宽限期内：请求401直接invalidateToken
                TokenManager.invalidateToken()
            }
        }

        tid = e.response()?.headers()?.get("x-tid")

        // 读取http error 原文
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // contentLength() is -1 when the length is unknown
            val max = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0) 8192L else it }
            // Reads at most min(8192, contentLength) bytes in one call, treating an unknown length
            // of -1 as 8192; for example, a 500-byte body caps the read at 500 bytes.
            source.read(buffer, minOf(8192L, max))
            errorString = buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    val errorResponse: BaseModel<T> = apiException.toResponse()
    val causeName = e.cause?.javaClass?.simpleName ?: "null"
    // xid falls back to TidInterceptor.getLastTid() when the response had no x-tid header or the
    // error was not an HTTP error, and cause is the string "null" when there is none.
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to errorString,
            "type" to apiException.type.name,
            "cause" to causeName,
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )

    return errorResponse
}
