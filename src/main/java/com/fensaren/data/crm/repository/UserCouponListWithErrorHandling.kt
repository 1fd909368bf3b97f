/*
 * Requests user coupons matching the given query parameters and returns them as a BaseModel
 * wrapping a BaseListModel, throwing only on coroutine cancellation. It follows the same steps as
 * the top-up settings wrapper: a connectivity check, the call, and a catch that logs, may
 * invalidate the token and converts the exception through ApiException. A reply with a non-zero
 * code is logged but still returned as it came.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.userCouponListWithErrorHandling(stackTrace: String,
                                                          queryParams: Map<String, Any?>):BaseModel<BaseListModel<UserCouponListModel>>{
    return try {
        // 首先检查网络连接状态 - 同步调用NetworkUtils
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect","stackTrace" to stackTrace), force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // The cast only changes the static type, because generics are erased at runtime. Entries
        // are not filtered, so null values reach listUserCoupons as they are.
        return crmApi.listUserCoupons(queryParams as Map<String, Any>).also{
            // A non-zero code does not throw; the caller still receives the server's model, and
            // only the log marks it as phase 2.
            if(it.code != 0) {
                LogUtils.writeLog("apiError",
                    mapOf("phase" to 2, "code" to it.code, "msg" to it.msg,"reason" to it.reason,"data" to it.data,"xid" to (it.xid ?: TidInterceptor.getLastTid()),"stackTrace" to stackTrace), force = true)
            }
        }
    }catch (e:Throwable){
        if (e is CancellationException) throw e
        // Only HTTP 401 touches the token; other statuses and non-HTTP failures go straight to
        // logging and conversion.
        if (e is HttpException && e.code() == 401) {
            // 宽限期内仅当请求携带的是当前令牌时才使令牌失效
            when {
                // Inside the grace period after a refresh, a 401 may come from a request sent
                // before the refresh. It is ignored while a PIN login is in progress, and
                // otherwise the token is invalidated only if the request carried the current one.
                TokenManager.isRecentlyRefreshed() -> {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                }
                else -> {
                    // Outside the grace period, every 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
        }
        val xid = if(e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 读取错误响应体，最多8192字节
        var httpMsg = if(e is HttpException) e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // A length of 0, or a null length, reads nothing, so httpMsg becomes an empty string.
            val bytesToRead = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
            source.read(buffer, bytesToRead)
            buffer.readUtf8()
        } else null
        val apiException = ApiException.from(e)
        apiException.toResponse<BaseListModel<UserCouponListModel>>().also { 
            LogUtils.writeLog("apiError",
                mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to if(e is HttpException)e.code() else "", "code" to it.code, "msg" to it.msg,"httpMsg" to httpMsg,"type" to apiException.type.name,"cause" to (e.cause?.javaClass?.simpleName ?: "null"),"xid" to (xid ?: TidInterceptor.getLastTid()),"stackTrace" to stackTrace), force = true)
        }
    }
}
