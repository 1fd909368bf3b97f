/*
 * Requests the SMS settings for a shop through shopApi and returns the result as a BaseModel
 * instead of throwing for failed calls. Offline and error cases share one catch path: it may
 * invalidate the token on a 401, captures x-tid and the start of the error body, converts the
 * throwable with ApiException and returns that error model. A received response with a non-zero
 * code is logged and returned unchanged.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopSupplierManageModel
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
private suspend fun ShopRepository.getShopSupplierManagePadApiError(
        stackTrace: String,
        supplierId: String
): BaseModel<ShopSupplierManageModel> {
        // The try is an expression; only a response actually received from shopApi reaches result,
        // because the catch block returns from the function itself.
        val result = try {
            if (NetworkUtils.isConnected()) {
                shopApi.getSupplierManage(supplierId)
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
                // Thrown on purpose so the offline case lands in the catch below, so an offline
                // call logs this phase 0 entry and then a phase 1 entry.
                throw UnknownHostException("Network disconnect")
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of the cancel becoming an
            // error model.
            if (e is CancellationException) throw e
            var xid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // Right after a token refresh, a 401 may belong to a request sent with an
                    // older token, so the token is not invalidated blindly.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                    "Exception",
                                    mutableMapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                    )
                            )
                        } else {
                            // The token sent with the failing request, without its Bearer prefix,
                            // so it can be compared with the stored one.
                            val requestAt = e.response()?.raw()?.request
                                    ?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            // 只有请求携带的 token 仍是当前 token 时才使其失效
                            if (requestAt == TokenManager.getCurrentToken()) {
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
                        TokenManager.invalidateToken()
                    }
                }
                // Kept for the log; when the header is absent the log falls back to the last tid
                // recorded by TidInterceptor.
                xid = e.response()?.headers()?.get("x-tid")
                httpMsg = e.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    val maxReadSize = 8 * 1024.toLong()
                    // Example: a length of 20000 reads 8192 bytes, 300 reads 300, -1 (unknown)
                    // reads 8192, and 0 gives an empty string.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时按最大读取长度读取
                    val readCount = if (contentLength < 0) maxReadSize else kotlin.math.min(maxReadSize, contentLength)
                    // One read may return fewer bytes than asked, so httpMsg holds at most the
                    // first 8 KiB of the body.
                    it.read(buffer, readCount)
                    return@use buffer.readUtf8()
                }
            }
            // The offline UnknownHostException is mapped here too, and the resulting model is both
            // logged and returned.
            val apiException = ApiException.from(e)
            val responseModel = apiException.toResponse<ShopSupplierManageModel>()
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
        // Code 0 marks success; any other code is logged as phase 2 but still returned, so callers
        // must check code themselves.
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
        return result
}
