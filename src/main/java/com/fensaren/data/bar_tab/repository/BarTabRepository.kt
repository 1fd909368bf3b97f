/*
 * Checks whether a device has an uncaptured bar tab transaction and wraps the answer in a
 * Result<Boolean>. The request runs on Dispatchers.IO and uses the same pipeline as
 * BarTabCancelEmptyOrderCall: a connectivity check, phase 2 logging of non-zero codes, 401 token
 * handling, a capped error-body read, and conversion of thrown failures into an error model. Only
 * after that is the BaseModel mapped: code 0 becomes success carrying the is_exists flag, and any
 * other code becomes a failure. barTabApi is internal, so the separate call class in this package
 * can send its own request through this repository.
 */
package com.fensaren.data.bar_tab.repository

import android.content.Context
import java.net.UnknownHostException
import api2.BarTabApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import util.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class BarTabRepository(private val context: Context, internal val barTabApi: BarTabApi) {
    suspend fun checkDeviceHasUnCaptureBarTabTransaction(shopId: String, deviceId: String): Result<Boolean> {
        // The stack is taken once here, before the dispatcher switch, and attached to each log
        // entry below.
        val stackTrace = LogUtils.callStack()
        // Both branches of the try produce a model, so result is always set and no failure other
        // than cancellation escapes withContext.
        val result: BaseModel<CheckDeviceHasUnCaptureBarTabTransaction> = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf( "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace ), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                val apiResult = barTabApi.checkDeviceAuth(shopId, deviceId)
                // A non-zero code is a business error that is logged here and turned into a
                // failure by the mapping at the end.
                if (apiResult.code != 0) {
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 2,
                        "code" to apiResult.code,
                        "msg" to apiResult.msg,
                        "reason" to apiResult.reason,
                        "data" to apiResult.data,
                        "xid" to (apiResult.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                }
                apiResult
            } catch (throwable: Throwable) {
                // Rethrowing keeps cancellation propagating instead of mapping it to an error
                // result.
                if (throwable is CancellationException) throw throwable
                var httpErrorBody: String? = null
                var xid: String? = null
                if (throwable is HttpException) {
                    // A 401 from a stale request is ignored during PIN login or within the grace period
                    if (throwable.code() == 401) {
                        // A 401 counts as stale, and is ignored, while a PIN login is in progress
                        // or when the request's token differs from the current one during the
                        // grace period; otherwise the token is invalidated.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // If the x-tid header is absent, the log falls back to
                    // TidInterceptor.getLastTid.
                    xid = throwable.response()?.headers()?.get("x-tid")
                    throwable.response()?.errorBody()?.source()?.use { source: BufferedSource ->
                        val receiptLengthLimit: Int = 8192
                        val bufferData = Buffer()
                        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length (-1) still reads up to the limit
                        val byteCount = if (contentLength < 0) receiptLengthLimit.toLong() else contentLength.coerceAtMost(receiptLengthLimit.toLong())
                        source.read(bufferData, byteCount)
                        httpErrorBody = bufferData.readUtf8()
                    }
                }
                // The error model built here has the same shape as a server reply, so the code
                // check at the end handles transport failures and business errors alike.
                val nativeException = ApiException.from(throwable)
                val errorModel: BaseModel<CheckDeviceHasUnCaptureBarTabTransaction> = nativeException.toResponse()
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to throwable.javaClass.simpleName,
                    "e.code" to if (throwable is HttpException) throwable.code() else "",
                    "code" to errorModel.code,
                    "msg" to errorModel.msg,
                    "httpMsg" to httpErrorBody,
                    "type" to nativeException.type.name,
                    "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                errorModel
            }
        }
        return if (result.code == 0) {
            // A missing data object or a null is_exists becomes false through orFalse; a present
            // true flag gives success(true).
            Result.success(result.data?.is_exists.orFalse())
        } else {
            // Every non-zero code maps to the same CommonApiException, so the original code and
            // msg are kept only in the logs above.
            Result.failure(CommonApiException())
        }
    }
}
