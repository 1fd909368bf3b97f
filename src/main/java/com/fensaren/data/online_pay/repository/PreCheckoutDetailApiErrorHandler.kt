/*
 * Loads the pre-checkout detail through onlinePayApi with caller-built params and returns a
 * BaseModel<CheckoutRecordList> whether the call succeeds or fails. Offline state and every thrown
 * error except cancellation end in the catch block. There a 401 decides whether TokenManager
 * invalidates the token, and the HTTP error body and x-tid are collected for a phase 1 log entry.
 * The returned model comes from ApiException.toResponse.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * params is forwarded to the API as given; this handler neither adds nor checks keys.
 */
internal suspend fun OnlinePayRepository.preCheckoutDetailApiErrorHandler(
  stackTrace: String,
  params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<CheckoutRecordList> {
  return try {
    // 检查网络是否可用
    if (!NetworkUtils.isConnected()) {
      LogUtils.writeLog("apiError", mapOf(
        "phase" to 0,
        "msg" to "Network disconnect",
        "stackTrace" to stackTrace
      ), force = true)
      // 网络不可用时直接抛出异常，交给下方 catch 统一处理
      throw UnknownHostException("Network disconnect")
    }
    
    // Unlike the offline path, a successful HTTP exchange never reaches the catch block, even when
    // its code signals failure.
    val baseModel = onlinePayApi.preCheckoutDetail(params)
    
    // Business errors are only logged here; the model is returned unchanged either way.
    if (baseModel.code != 0) {
      LogUtils.writeLog("apiError", mapOf(
        "phase" to 2, // 业务错误
        "code" to baseModel.code,
        "msg" to baseModel.msg,
        "reason" to baseModel.reason,
        "data" to baseModel.data,
        "xid" to (baseModel.xid ?: TidInterceptor.getLastTid()),
        "stackTrace" to stackTrace
      ), force = true)
    }
    
    baseModel
    
  } catch (throwable: Throwable) {
    // Cancellation must propagate so the calling scope stops; converting it would hide the cancel.
    if (throwable is CancellationException) throw throwable
    // 处理401错误的特殊逻辑
    var errorContent: String? = null
    var xtid: String?=null

    if (throwable is HttpException) {
      // The 401 handling runs before the error body is read, so the token decision does not depend
      // on the body contents.
      if (throwable.code() == 401) {
        // 检查是否最近刚刚刷新过token
        if (TokenManager.isRecentlyRefreshed()) {
          // 检查是否有刷新任务正在进行
          val isRefreshing = TokenManager.isRefreshRequested()
          if (isRefreshing) {
            // 刷新进行中：只记录日志，忽略这个401
            LogUtils.writeLog("Exception",mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
          } else {
            // 比较请求头中的 token 与当前 token
            val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenManager.getCurrentToken()
            // Only a 401 for exactly the current token invalidates it inside the window; stale
            // requests made with an older token are logged and dropped.
            if (requestToken != currentToken) {
              LogUtils.writeLog("Exception",mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
            } else {
              // 请求使用的就是当前 token，使其失效
              TokenManager.invalidateToken()
            }
          }
        } else {
          TokenManager.invalidateToken()
        }
      }
      xtid = throwable.response()?.headers()?.get("x-tid")

      // use closes the error body source after reading, and the read is capped at 8192 bytes, so a
      // large body is cut off in the log.
      errorContent = throwable.response()?.errorBody()?.source()?.use { source ->
        val buffer = okio.Buffer()
        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
        // A negative contentLength means the length is unknown, so the full 8192-byte cap is used.
        source.read(buffer, if (contentLength < 0L) 8192L else min(8192L, contentLength))
        buffer.readUtf8()
      }

    }
    
    val apiException = ApiException.from(throwable)
    val errorModel = apiException.toResponse<CheckoutRecordList>()
    
    // The e.code field is an empty string for non-HTTP failures such as the offline case.
    LogUtils.writeLog("apiError", mapOf(
      "phase" to 1, // 请求异常
      "exception" to throwable::class.java.simpleName,
      "e.code" to if(throwable is HttpException) throwable.code() else "",
      "code" to errorModel.code,
      "msg" to errorModel.msg,
      "httpMsg" to errorContent,
      "type" to apiException.type.name,
      "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
      "xid" to (xtid ?: TidInterceptor.getLastTid()),
      "stackTrace" to stackTrace
    ), force = true)
    errorModel
  }
}
