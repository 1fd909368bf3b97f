/*
 * Fetches a shop's online order status setting and returns a BaseModel; it never throws, except
 * for coroutine cancellation. A disconnection, a request error and a non-zero code each write an
 * apiError log, tagged phase 0, 1 or 2, along with the caller's stackTrace.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

/**
 * 请求店铺在线订单状态设置：断网、请求异常（含 401 处理）以及 code != 0 时写入网络日志。
 * stackTrace 由调用方传入，随日志一起记录。
 */
internal suspend fun ShopRepository.fetchOnlineOrderStatusSetting(
    stackTrace: String,
    shopId: String,
): BaseModel<OnlineOrderStatusSettingModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            shopApi.getOnlineOrderStatusSetting(
                shopId = shopId
            )
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // This is thrown inside the try, so the offline case also goes through the catch below
            // and comes back as a converted error model.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrown so that cancelling the coroutine still stops the caller instead of turning into
        // an error model.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // This is the token the failed request was sent with: the header "Bearer abc"
                    // gives "abc". If the current token is now "xyz", the 401 belongs to an older
                    // token and does not invalidate the new one.
                    val usedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (usedToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val xtid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpErrMsg = if(e is HttpException) e.response()?.errorBody()?.source()?.use { source ->
            val buffer = okio.Buffer()
            // At most 8192 bytes are read: a declared length of 300 reads 300, while a length of
            // 20000 or an unknown length of -1 reads 8192.
            val maxLength = min(8 * 1024L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8 * 1024L)
            source.read(buffer, maxLength)
            buffer.readUtf8()
        } else null
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<OnlineOrderStatusSettingModel>()

        // 记录错误日志
        LogUtils.writeLog("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to (if(e is HttpException) e.code() else ""),
            "code" to response.code, "msg" to response.msg, "httpMsg" to httpErrMsg, "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xtid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        // This return leaves the function from inside the catch, so the also block below never
        // runs on the error path and each failure is logged once, as phase 1.
        return response
    }.also {
        //记录错误信息
        if(it.code != 0){
            LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason,
                "data" to it.data,
                "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
    }
}
