/*
 * Loads a shop's shift setting through shopApi and reports any failure as an error BaseModel, so
 * callers never see an exception unless the coroutine is cancelled. The network check runs first
 * and throws into its own catch block, which handles token invalidation for 401 responses,
 * captures the server's trace id and a bounded slice of the error body, and writes a phase 1 log.
 * The phase 2 log covers only responses that arrive normally but carry a non-zero code.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

internal suspend fun ShopRepository.getShiftSettingWithErrorHandler(stackTrace:String, shopId:String):BaseModel<ShiftSettingModel>{
    return try {
        when{
            !NetworkUtils.isConnected() ->{
                LogUtils.writeLog("apiError",
                    mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace),
                    force = true)
                // Thrown on purpose so the offline case is classified by ApiException.from and
                // logged alongside HTTP failures.
                throw UnknownHostException("Network disconnect")
            }
            else->{
                shopApi.getShiftSetting(shopId)
            }
        }
    } catch (e: Throwable) {
        // CancellationException must propagate, otherwise structured cancellation would be
        // swallowed and turned into an error result.
        if (e is CancellationException) throw e
        // A 401 from a request sent with an outdated token is ignored during a grace period or PIN login
        if (e is HttpException&&e.code()==401)
        {
            if (!TokenManager.isRecentlyRefreshed()){
                TokenManager.invalidateToken()
            }else{
                // While a refresh has been requested, any 401 is only logged and the token is left
                // intact.
                if (TokenManager.isRefreshRequested()){
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace))
                }else{
                    val sentHeader = e.response()?.raw()?.request?.header("Authorization")
                    val sentToken = sentHeader?.removePrefix("Bearer ")
                    // The token actually sent is compared with the current one; a mismatch means
                    // the request predates the refresh, so only a log entry is written.
                    if (sentToken != TokenManager.getCurrentToken())
                    {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace))
                    }else{
                        // Same token as the current one: the 401 applies to it, so it is
                        // invalidated.
                        TokenManager.invalidateToken()
                    }
                }
            }
        }
        val tidHeader = if (e is HttpException){
            // Read from the response headers so the log carries the id of this exact request when
            // the server sent one.
            e.response()?.headers()?.get("x-tid")
        }else{
            null
        }
        val httpError = if (e is HttpException){
            e.response()
                ?.errorBody()
                ?.source()
                ?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()
                        ?.errorBody()
                        ?.contentLength()
                        ?:
                        0L
                    // Caps the logged body: unknown length (-1) reads 8192 bytes, 500 reads 500,
                    // and 10000 reads 8192.
                    val maxSize = 8_192L
                    // contentLength is -1 when the length is unknown
                    val byteCount = if (contentLength < 0) maxSize else minOf(maxSize, contentLength)
                    // One read call only, so a body delivered in pieces may be logged truncated.
                    source
                        .read(buffer,
                            byteCount
                        )
                    buffer.readUtf8()
                }
        }else{
            null
        }
        val appEx = ApiException.Companion.from(e)
        // The caller receives this model, whose code and msg come from the classified exception.
        val errorResponse = appEx.toResponse<ShiftSettingModel>()
        LogUtils.writeLog("apiError",
            mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpError,
            "type" to appEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tidHeader ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returns from the function itself, skipping the also block, so failures caught here are
        // logged only once, as phase 1.
        return errorResponse
    }.also {
        // Reached only for a model returned by the API; code 0 means success and is not logged.
        if (it.code!=0)
        {
            LogUtils.writeLog("apiError",
                mapOf(
                "phase" to 2,
                "code" to it.code,
                "msg" to it.msg,
                "reason" to it.reason,
                "data" to it.data,
                "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
