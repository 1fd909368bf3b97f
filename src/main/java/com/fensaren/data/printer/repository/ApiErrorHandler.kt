/*
 * Turns any failure from a repository call into an error BaseModel, and decides whether a 401
 * should invalidate the stored token. Outside TokenManager's recent-refresh window a 401 always
 * invalidates. Inside it, the token is invalidated only when no refresh is requested and the
 * failed request carried the current token. For HTTP errors it also captures the x-tid header and
 * at most 8192 bytes of the error body, then logs everything as phase 1.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException

internal fun <T> handleApiError(
  e: Throwable,
  stackTrace: String,
): BaseModel<T> {
  var httpMessage: String? = null
  var xid: String? = null
  val isHTTPException = e is HttpException
  if (e is HttpException) {
    if (e.code() == 401) {
      if (TokenManager.isRecentlyRefreshed()) {
        if (TokenManager.isRefreshRequested()) {
          // 只要还在刷新窗口期，所有请求的 401 都不触发 invalidateToken
          LogUtils.writeLog(
            "Exception",
            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
          )
        } else {
          // The "Bearer " prefix is stripped so the raw token can be compared with
          // getCurrentToken(). A request without the header yields null, which never matches a
          // non-null current token, so it counts as old.
          val requestToken = e.response()?.raw()?.request?.header("Authorization")
            ?.removePrefix("Bearer ")
          if (requestToken != TokenManager.getCurrentToken()) {
            // 宽限期内，发出的请求的 401 不触发 invalidateToken
            LogUtils.writeLog(
              "Exception",
              mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
            )
          } else {
            TokenManager.invalidateToken()
          }
        }
      } else {
        TokenManager.invalidateToken()
      }
    }
    xid = e.response()?.headers()?.get("x-tid")
    // The source is closed by use once it has been read.
    httpMessage = e.response()?.errorBody()?.source()?.use { source ->
      val buffer = Buffer()
      // contentLength() is -1 when the length is unknown
      val bytesToRead = minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L).coerceAtLeast(0L)
      source.read(buffer, bytesToRead)
      buffer.readUtf8()
    }
  }
  // Non-HTTP failures reach this point directly; they carry no httpMsg, and their xid comes from
  // getLastTid().
  val apiException = ApiException.from(e)
  val baseModel = apiException.toResponse<T>()
  LogUtils.writeLog(
    "apiError",
    mapOf(
      "phase" to 1,
      "exception" to e::class.java.simpleName,
      "e.code" to (if (isHTTPException) (e as HttpException).code() else ""),
      "code" to baseModel.code,
      "msg" to baseModel.msg,
      "httpMsg" to httpMessage,
      "type" to apiException.type.name,
      "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
      "xid" to (xid ?: TidInterceptor.getLastTid()),
      "stackTrace" to stackTrace,
    ),
    force = true,
  )
  return baseModel
}
