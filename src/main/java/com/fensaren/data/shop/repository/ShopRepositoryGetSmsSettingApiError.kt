/*
 * Loads a shop's SMS settings via shopApi, converting failures into a BaseModel error rather than
 * letting them escape, with each failure logged against the caller's stackTrace. No request is
 * made when NetworkUtils reports no connection; an UnknownHostException is raised instead and
 * handled like any other failure. HTTP failures may clear the token through TokenManager and
 * contribute their x-tid header and a bounded slice of the error body to the log.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * API 错误处理
 */
private suspend fun ShopRepository.getSmsSettingApiError(
        stackTrace: String,
        shopId: String
): BaseModel<SmsSettingModel> {
        // result is assigned only when shopApi returns normally; every failure path leaves the
        // function from inside catch.
        val result = try {
            if (NetworkUtils.isConnected()) {
                shopApi.getSmsSetting(shopId)
            } else {
                LogUtils.writeLog(
                        "apiError",
                        mutableMapOf(
                                "phase" to 0,
                                "msg" to "Network disconnect",
                                "stackTrace" to stackTrace
                        ),
                        force = true
                )
                // Caught by the catch below, which writes a second log entry (phase 1) and builds
                // the error model for the offline case.
                throw UnknownHostException("Network disconnect")
            }
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working; swallowing it here would make a
            // cancelled call look like an API error.
            if (e is CancellationException) throw e
            var xid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // During the recent-refresh window a 401 is trusted only when the request
                    // carried the token that is current now.
                    if (TokenManager.isRecentlyRefreshed()) {
                        // A pending refresh request means this 401 is treated as stale and only
                        // logged, leaving the token untouched.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                    "Exception",
                                    mutableMapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                    )
                            )
                        } else {
                            val requestAt = e.response()?.raw()?.request
                                    ?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            // 只有请求携带的 token 仍是当前 token 时才使其失效
                            if (requestAt == TokenManager.getCurrentToken()) {
                                // The rejected token is still the stored one, so it really is
                                // invalid and is cleared.
                                TokenManager.invalidateToken()
                            } else {
                                LogUtils.writeLog(
                                        "Exception",
                                        mutableMapOf(
                                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                                "stackTrack" to stackTrace
                                        )
                                )
                            }
                        }
                    } else {
                        // Outside that window any 401 clears the token without comparing.
                        TokenManager.invalidateToken()
                    }
                }
                xid = e.response()?.headers()?.get("x-tid")
                httpMsg = e.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    // Caps the error body read at 8192 bytes so a large body cannot flood the log.
                    val maxReadSize = 8 * 1024.toLong()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时按最大读取长度读取
                    val readCount = if (contentLength < 0) maxReadSize else kotlin.math.min(maxReadSize, contentLength)
                    it.read(buffer, readCount)
                    return@use buffer.readUtf8()
                }
            }
            val apiException = ApiException.from(e)
            // The error model comes from ApiException, so its code and msg are whatever that
            // mapping assigns for this throwable.
            val responseModel = apiException.toResponse<SmsSettingModel>()
            LogUtils.writeLog(
                    "apiError",
                    mutableMapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to (if (e is HttpException) e.code() else ""),
                            "code" to responseModel.code,
                            "msg" to responseModel.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                    ),
                    force = true
            )
            return responseModel
        }
        // A non-zero code means the server answered but reported a failure; that is logged as
        // phase 2 with the response's xid, or the last tid when missing.
        val isSuccess = result.code == 0
        if (!isSuccess) {
            LogUtils.writeLog(
                "apiError",
                mutableMapOf(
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
        // Returned whether code is 0 or not.
        return result
}
