/*
 * Fetches all dishes from the dish API as a BaseModel<NewDishModel> and turns every failure into
 * an error BaseModel instead of throwing. allDishesCall checks connectivity, then calls
 * getAllDishes with the caller's params. When the body reports a non-zero code, it logs an
 * apiError entry tagged phase 2 and still returns that body. Thrown errors, including the offline
 * case, go to the file-private handleApiError. That function may invalidate the token on a 401,
 * reads the x-tid header and up to 8192 bytes of the error body, and logs phase 1 before returning
 * the converted error model. Every log entry carries the caller's stackTrace string.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun allDishesCall(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<NewDishModel> {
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
            // Thrown rather than returned so the catch below builds the error model; an offline
            // call therefore leaves a phase 0 entry followed by a phase 1 entry.
            throw UnknownHostException("Network disconnect")
        }

        DishApiProvider.provideApi().getAllDishes(params).also { response ->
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
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation keeps propagating; without this it would be logged
        // and returned as an ordinary API error.
        if (e is CancellationException) throw e
        handleApiError<NewDishModel>(e, stackTrace)
    }
}

private inline fun <reified T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var errorString: String? = null
    var tid: String? = null
    if (e is HttpException) {
        // Only a 401 touches the token; inside the grace period reported by isRecentlyRefreshed,
        // the token is invalidated only when no refresh is requested and the rejected request
        // carried the current token.
        if (e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                // 宽限期内：PIN登录进行中收到的401忽略
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        tag = "Exception",
                        data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // Without an Authorization header the token is null. That never matches a non-null
                    // current token, so such a 401 is ignored.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // 请求携带的token不是当前token则忽略，否则invalidateToken
                    if(requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // 不在宽限期内：请求401直接invalidateToken
                TokenManager.invalidateToken()
            }
        }

        // Kept so the phase 1 log can prefer the server's x-tid over TidInterceptor.getLastTid().
        tid = e.response()?.headers()?.get("x-tid")

        // 读取http error 原文
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // contentLength() is -1 when the length is unknown
            val max = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0) 8192L else it }
            // A single read of at most min(8192, length) bytes: a 20000-byte body gives 8192, an
            // unknown length of -1 also gives 8192, and a length of 0 reads nothing, so
            // errorString is empty.
            source.read(buffer, minOf(8192L, max))
            errorString = buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    val errorResponse: BaseModel<T> = apiException.toResponse()
    // The string "null" is logged when the exception has no cause, and e.code is blank for errors
    // that are not HTTP errors.
    val causeName = e.cause?.javaClass?.simpleName ?: "null"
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
