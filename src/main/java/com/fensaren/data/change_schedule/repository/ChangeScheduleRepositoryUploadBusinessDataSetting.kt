/*
 * Fetches a shop's upload-business-data setting and returns a BaseModel of
 * UploadBusinessDataSettingModel instead of throwing, apart from cancellation. Control runs
 * through a connectivity check, the API call, and a catch that inspects HTTP errors, updates
 * TokenManager on 401, reads part of the error body and converts the throwable with ApiException.
 * Successful calls are checked afterwards for a non-zero business code. Each failure path writes a
 * forced "apiError" log entry tagged with a phase number and the caller-supplied stackTrace.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import java.net.UnknownHostException
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取上传营业数据设置
 */
suspend fun ChangeScheduleRepository.getUploadBusinessDataSetting(
    stackTrace: String,
    shopId: String
): BaseModel<UploadBusinessDataSettingModel> {
    // res is the value of the try, which is the API reply on success. The catch never yields a
    // value because it either rethrows or returns.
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
            // The thrown UnknownHostException makes the offline case go through the catch
            // below and come back as a converted response. It is therefore logged twice, as phase
            // 0 here and as phase 1 there.
            throw UnknownHostException("Network disconnect")
        }
        api.uploadBusinessDataSetting(shopId)
    } catch (e: Throwable) {
        // Cancellation has to reach the coroutine machinery untouched, so it is rethrown before
        // any logging or conversion.
        if (e is CancellationException) throw e

        /* ---------- 1) HttpException 处理 ---------- */
        var xid : String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The branches below only decide whether TokenManager drops the token. The 401 itself
            // is always converted into a response and returned like any other error.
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
            // Taken from the server's x-tid header. When it is absent, the phase-1 log falls back
            // to TidInterceptor's last trace id.
            xid = e.response()?.headers()?.get("x-tid")

            val src = e.response()?.errorBody()?.source()
            if (src != null) {
                src.use {
                    val buffer = Buffer()
                    // Read at most 8 KB of the error body (8 KB when its length is unknown)
                    val readLength = minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L)
                        .let { length -> if (length < 0) 8192L else length }
                    // When the response has no error body, src is null and httpMsg stays null in
                    // the log. A 300-byte body, for example, is requested in full as 300 bytes and
                    // decoded as UTF-8.
                    src.read(buffer, readLength)
                    httpMsg = buffer.readUtf8()
                }

            }
        }

        val apiException = ApiException.from(e)
        val resp = apiException.toResponse<UploadBusinessDataSettingModel>()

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
        // Leaving from inside the catch means a converted error skips the phase-2 logging below.
        return resp
    }
    // A zero code counts as success. Any other code is logged with its reason and data, but the
    // reply is returned unchanged.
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
