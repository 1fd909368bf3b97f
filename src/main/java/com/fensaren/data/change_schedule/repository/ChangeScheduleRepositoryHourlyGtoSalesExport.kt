/*
 * Calls the hourly GTO sales export endpoint and returns a BaseModel rather than throwing, except
 * on coroutine cancellation. Being offline and every caught failure are turned into an error
 * response through ApiException, and HTTP 401s also drive TokenManager. Logging to "apiError" is
 * phased: 0 for offline, 1 for caught exceptions and 2 for replies with a non-zero code, each
 * carrying the caller's stackTrace.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 导出 GTO-Hour 销售明细
 */
suspend fun ChangeScheduleRepository.hourlyGtoSalesExport(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> {
    val res = try {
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
            // Throwing here routes the offline case into the catch below, where it is logged again
            // as phase 1 and returned as a converted response.
            throw UnknownHostException("Network disconnect")
        }
        api.exportHourlyGtoSales(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; turning it into an error response would
        // let a cancelled caller carry on as if the call had failed.
        if (e is CancellationException) throw e

        /* ---------- 1) HttpException 处理 ---------- */
        var xid : String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Inside the recent-refresh window a 401 leaves the token alone when a PIN refresh is
            // pending or when the request sent a token other than the current one. Otherwise, or
            // after the window, the token is invalidated. In every case the error is still
            // converted and returned below.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {

                    // 正在 PIN 登录过程中收到旧 token 的 401 -> 忽略
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 处于宽限期：比较 Authorization token 是否与最新近的一致
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()

                        if (requestToken != currentToken) {
                            // 旧请求 -> 忽略
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // 同一个 token 依旧 401 -> 认为真的过期
                            TokenManager.invalidateToken()
                        }
                    }

                } else {
                    // 宽限期已过 -> 令 token 失效
                    TokenManager.invalidateToken()
                }
            }
            // Server trace id for the log. If it is missing, the log uses the last id
            // TidInterceptor recorded.
            xid = e.response()?.headers()?.get("x-tid")

            val src = e.response()?.errorBody()?.source()
            if (src != null) {
                src.use {
                    val buffer = Buffer()
                    // Read at most 8 KB of the error body (8 KB when its length is unknown)
                    val readLength = minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L)
                        .let { length -> if (length < 0) 8192L else length }
                    // For example, a 500-byte body gives readLength 500, a 20000-byte body is
                    // capped at 8192, and an unknown length of -1 is mapped to 8192.
                    src.read(buffer, readLength)
                    httpMsg = buffer.readUtf8()
                }

            }
        }

        val apiException = ApiException.from(e)
        val resp = apiException.toResponse<Any>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException) e.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning here leaves the function, so converted errors never reach the phase-2 check.
        return resp
    }
    // A reply that arrived but has a non-zero code is only logged, and the caller still receives
    // it unchanged.
    if(res.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return res
}
