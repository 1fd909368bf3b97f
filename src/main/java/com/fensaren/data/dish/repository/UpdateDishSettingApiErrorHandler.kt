/*
 * Sends a DishUpdateStockModel through DishApi.updateDishStock and returns a BaseModel for every
 * outcome except cancellation, which is rethrown. Offline checks, thrown errors and replies with a
 * non-zero code are logged under apiError as phases 0, 1 and 2. Anything thrown is turned into an
 * error model by ApiException.from and toResponse. A 401 can also invalidate the TokenManager
 * token, depending on the grace period, a pending refresh request and the token the failed request
 * used.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException

suspend fun updateDishSettingApiErrorHandler(
    stackTrace:String,
    body: DishUpdateStockModel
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
            // The offline case becomes an UnknownHostException so the catch below logs and
            // converts it like any other error.
            throw UnknownHostException("Network disconnect")
        }
        DishApiProvider.provideApi(null).updateDishStock(body)
    } catch (e: Throwable) {
        // Letting CancellationException escape keeps coroutine cancellation working; catching it
        // would report a cancelled call as an API error.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // 检查是否处于宽限期内
            if (TokenManager.isRecentlyRefreshed()) {
                // In the grace period, a 401 is only logged while a refresh is requested, and the
                // token is left untouched.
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
                    // The token is invalidated only when the rejected request used the current
                    // one; a 401 from an older request is ignored so a freshly refreshed token is
                    // not thrown away. A missing Authorization header yields null for the
                    // comparison.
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
                    // Limits the read to 8192 bytes. A -1 length counts as 8192 and a missing
                    // error body as 0, so a 500-byte body reads 500 and a 50000-byte body reads
                    // 8192.
                    val capacity = min(8192L, e.response()?.errorBody()?.contentLength()?.let { if (it < 0) 8192L else it } ?: 0L)
                    val source = e.response()?.errorBody()?.source()
                    // use closes the source after a single read, which can return less than
                    // capacity, so the logged text may be cut short; it is null when there is no
                    // error body.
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
        // This return leaves the function, so only replies received without an exception reach the
        // phase-2 check.
        return error

    }
    // A reply with a non-zero code is logged, yet still returned as is.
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
