/*
 * Fetches a shop's operate setting through shopApi and turns each outcome into a BaseModel, so
 * callers get a model instead of an exception, except for coroutine cancellation. Failures flow
 * into one catch block. That block may invalidate the token on a 401, captures the trace id and up
 * to 8192 bytes of the error body, maps the throwable via ApiException and logs it as phase 1. An
 * offline state is logged as phase 0 and a non-zero code in a successful response as phase 2; all
 * three logs are forced and carry the caller-supplied stackTrace.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.handleShopOperateSetting(stackTrace: String, shopId: String): BaseModel<ShopOperateSettingModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Throwing here routes the offline case through the same catch path, so it is mapped
            // and logged like a real host lookup failure.
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getOperateSetting(shopId = shopId)
    } catch (e: Throwable) {
        // Rethrown so cancellation still propagates instead of becoming an error model.
        if (e is CancellationException) throw e
        // 处理网络返回码401
        if (e is HttpException) {
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中收到的401，忽略
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // 宽限期内，请求所用token与当前token不一致则忽略
                        val lastAuthorStr = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val tokenStr = TokenManager.getCurrentToken()
                        if (lastAuthorStr != tokenStr) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // Inside the grace window, only a 401 for a request sent with the
                            // current token clears it.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }
        val tid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val responseStr = if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时(-1)最多读取8192字节
                val readBytes = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                source.read(buffer, readBytes)
                buffer.readUtf8()
            }
        } else null
        val appEx = ApiException.from(e)
        val error = appEx.toResponse<ShopOperateSettingModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to responseStr,
                "type" to appEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return error
    }
    // Non-zero codes are logged, but the model is still returned unchanged.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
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
}
