/*
 * Uploads a multipart file part with extra request-body params through uploadFile and returns a
 * BaseModel<String> instead of throwing, except that coroutine cancellation is rethrown. A normal
 * reply flows into the trailing also block, which writes a phase 2 log if its code is nonzero. Any
 * other throwable reaches the catch block, including the one this function throws itself when
 * there is no network. That block can invalidate the token after a 401, gathers the x-tid header
 * and part of the error body, logs phase 1, and returns the error model produced by ApiException.
 */
package com.fensaren.data.cds.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

/**
 * 统一处理 uploadFile(part, params) API 的异常、错误上报与日志记录
 * 业务层只需捕获 BaseModel 并根据 code != 0 处理业务错误，或信任返回数据
 */
suspend fun uploadImageWithErrorHandling(
    stackTrace: String,
    part: MultipartBody.Part,
    params: Map<String, RequestBody>
): BaseModel<String> {
    return try {
        // Without a connection no upload is tried. Phase 0 is logged, and the UnknownHostException
        // thrown below is caught a few lines later, so this path produces a phase 1 log and an
        // error model as well.
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // The upload's model is the try expression's value, which the also block inspects.
        RepositoryServiceHolder.getService().uploadFile(part, params)
    } catch (e: Throwable) {
        // This rethrow keeps coroutine cancellation working; otherwise it would be converted into
        // an ordinary failure model.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // On a 401, the token is invalidated when isRecentlyRefreshed() is false. If it is
            // true, the token is invalidated only when isRefreshRequested() is false and the
            // request's token equals getCurrentToken(). Every other combination just logs and
            // leaves the token alone.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The header comes from the raw request behind this 401 response, with
                        // "Bearer " stripped. If the header is absent, the result is null.
                        val attemptedToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (attemptedToken != TokenManager.getCurrentToken()) {
                            // 请求使用的是旧Token
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The pair is the x-tid header and the decoded error body. Either is null if the
            // response or body is missing, and use closes the source.
            e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The read is bounded by 8192 bytes. An unknown length of -1 asks for 8192, 10000
                // asks for 8192, and 64 asks for 64. An exhausted source leaves the buffer empty,
                // so readUtf8 yields an empty string.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时按上限读取
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        } else {
            // Failures that are not HTTP errors give a null xid and null body, so the log uses
            // TidInterceptor.getLastTid() for xid.
            null to null
        }
        // The returned model is ApiException's conversion of the throwable. Its code and msg are
        // what phase 1 records.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse<String>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to e.cause?.javaClass?.simpleName.toString(),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This is a function-level return that skips the also block, so phase 2 is written only
        // for replies the server returned with a nonzero code.
        return errResponse
    }.also { data ->
        if (data.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to data.code,
                    "msg" to data.msg,
                    "reason" to data.reason,
                    "data" to data.data,
                    "xid" to (data.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
