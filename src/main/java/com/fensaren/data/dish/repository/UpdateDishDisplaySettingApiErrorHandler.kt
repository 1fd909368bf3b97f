/*
 * Sends a map of dish settings through DishApi.updateDishSetting and returns a BaseModel in every
 * case except cancellation, so callers get error models rather than exceptions. Failures are
 * logged under the apiError tag in phases: 0 when offline, 1 for anything thrown, and 2 for a
 * reply whose code is not 0. Thrown errors become models through ApiException.from and toResponse.
 * A 401 may also invalidate the token kept by TokenManager, depending on its grace-period and
 * refresh-request state and on which token the rejected request carried.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateDishDisplaySettingApiErrorHandler(
    stackTrace:String,
    body: Map<String, Any>
): BaseModel<Any> {

    val response = try {
        // 检查网络连接
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Offline is thrown as an UnknownHostException, so it takes the same catch,
            // conversion and phase-1 log as other failures.
            throw UnknownHostException("Network disconnect")
        }
        DishApiProvider.provideApi(null).updateDishSetting(body)
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging, so a cancelled coroutine stops instead of
        // producing an error model.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // 检查是否处于宽限期内
            if (TokenManager.isRecentlyRefreshed()) {
                // Within the grace period, a 401 that arrives while a refresh is requested is only
                // logged, and the token is kept.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                }else{
                    val authHeader = e.response()?.raw()?.request?.header("Authorization") // 获取Authorization头部
                    val updateToken = authHeader?.removePrefix("Bearer ") // 提取请求使用的token
                    // Only a 401 for the still-current token invalidates it; a 401 from a request
                    // sent with an older token is ignored so the newer token survives. A request
                    // without the header gives null here.
                    if(updateToken != TokenManager.getCurrentToken()){
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }else{
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // 使当前token失效
                TokenManager.invalidateToken()
            }
        }
        // 提取 xid
        val xid = if (e is HttpException) {
            (e.response()?.headers()?.get("x-tid"))
        } else null

        // 提取 httpMsg（最多读取 8192 字节）
        val httpMsg = if (e is HttpException) {
            run {
                    // Caps the read at 8192 bytes. An unknown length (-1) reads up to 8192, a
                    // 300-byte body reads 300, a 20000-byte body reads 8192, and no error body
                    // reads 0.
                    val capacity = min(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })
                    val source = e.response()?.errorBody()?.source()
                    // use closes the source after one read, which may return fewer bytes than
                    // capacity, so httpMsg can be partial; without an error body httpMsg stays
                    // null.
                    source?.use { source ->
                        val buffer = Buffer()
                        source.read(buffer, capacity)
                        buffer.readUtf8()
                    }
            }
        } else {
            null
        }
        val apiErr = ApiException.from(e)
        val error = apiErr.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to apiErr.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning from the function here means phase 2 only sees replies that arrived without
        // throwing.
        return error

    }
    // A non-zero code is logged, but the reply is still returned unchanged for the caller to
    // interpret.
    if(response.code!=0){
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
    return response
}
