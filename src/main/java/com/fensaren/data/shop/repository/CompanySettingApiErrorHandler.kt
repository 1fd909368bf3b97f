/*
 * Fetches a company's settings through shopApi and turns every failure except coroutine
 * cancellation into a BaseModel error rather than throwing. HTTP failures go through 401 token
 * handling and have their trace id and a bounded slice of the error body captured before
 * ApiException builds the error model. Log phases 0, 1 and 2 mark being offline, a caught failure,
 * and a returned model with a non-zero code.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.companySettingApiErrorHandler(
    stackTrace: String,
    companyId: String
): BaseModel<CompanySettingModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // Throwing instead of returning sends the offline case through the catch below, so it
            // is converted and logged like any other failure.
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getCompanySetting(companyId)
    } catch (e: Throwable) {
        // Rethrown so that cancellation still propagates instead of becoming an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            when (e.code()) {
                // Only a 401 touches TokenManager; inside the grace period the token is cleared
                // only if the failed request used the current token.
                401 -> if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中收到旧请求失败，直接忽略
                        LogUtils.writeLog(
                            tag = "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val header = e.response()?.raw()?.request?.header("Authorization")
                        // A missing Authorization header gives null here, which counts as a
                        // mismatch unless the current token is also null.
                        val tokenPrefix = header?.removePrefix("Bearer ")
                        // 宽限期内，检查token是否已更新
                        if (tokenPrefix != TokenManager.getCurrentToken()) {
                            // 收到旧请求的失败，忽略
                            LogUtils.writeLog(
                                tag = "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // 正常逻辑：token未变更，则清除
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 宽限期外，直接走正常逻辑
                    TokenManager.invalidateToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { src ->
                Buffer().apply {
                    // Caps the read at 8192 bytes: a declared length of 300 reads at most 300, and
                    // an unknown length of -1 fails takeIf and falls back to 8192.
                    src.read(this, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                }.readUtf8()
            }
        }

        val exception = ApiException.from(e)
        val error = exception.toResponse<CompanySettingModel>()

        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ), force = true
        )
        // Returning here exits the function, so the also block runs only for models the API
        // actually returned.
        return error
    }.also {
        // Code 0 counts as success; any other code from a completed call is logged.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ), force = true
            )
        }
    }
}
