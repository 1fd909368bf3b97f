/*
 * Uploads a caller-built parameter map to repo.checkoutApi.uploadCaptureFailed and hands back a
 * BaseModel, converting thrown errors into one rather than propagating them, except cancellation.
 * An offline check runs first and throws so that case joins the shared error path. In the catch, a
 * 401 is weighed against TokenManager state before the token is invalidated, then the HTTP error
 * body and x-tid header are captured for the phase 1 log. A successful reply with a non-zero code
 * is logged as phase 2.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun paxCaptureFailedUpload(
	stackTrace: String,
	repo: CheckoutRepository,
	params: Map<String, Any?>
): BaseModel<Any> {
	// model is assigned only on success; every failure leaves through the return in the catch.
	val model = try {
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
			// Becomes an ordinary failure in the catch, so the caller gets an error response
			// rather than an exception.
			throw UnknownHostException("Network disconnect")
		}
		repo.checkoutApi.uploadCaptureFailed(
			body = params
		)
	} catch (e: Throwable) {
		// Must come first, so a cancelled coroutine is never logged or turned into a response.
		if (e is CancellationException) throw e
		if (e is HttpException && e.code() == 401) {
			if (TokenManager.isRecentlyRefreshed()) {
				if (TokenManager.isRefreshRequested()) {
					//PIN登录过程中，不考虑401
					LogUtils.writeLog(
						"Exception",
						mapOf(
							"msg" to "PIN登录进行中收到旧请求的401，已忽略",
							"stackTrack" to stackTrace
						)
					)
				} else {
					// The "Bearer " prefix is stripped so the header value can be compared
					// directly with the stored token string.
					val authHeader = e.response()?.raw()?.request?.header("Authorization")
						?.removePrefix("Bearer ")
					val currentToken = TokenManager.getCurrentToken()
					if (authHeader == currentToken) {
						//收到与当前使用一样的Token的401才作废token
						TokenManager.invalidateToken()
					} else {
						//使用了旧的Token
						LogUtils.writeLog(
							"Exception",
							mapOf(
								"msg" to "宽限期内收到旧请求的401，已忽略",
								"stackTrack" to stackTrace
							)
						)
					}
				}
			} else {
				//没有刚刷新过Token的401才作废token
				TokenManager.invalidateToken()
			}
		}
		// For a 401 this runs after the token handling above, so the error is still logged and
		// converted.
		val httpError = (e as? HttpException)?.response()
		val xTid: String? = httpError?.headers()?.get("x-tid")
		val msg: String? =
			httpError?.errorBody()?.source()?.use { source ->  // 使用 Buffer 读取原始流
				val buffer = Buffer()
				val maxLength = 8 * 1024L          // 8KB
				// Reads at most min(8 KB, contentLength) bytes in one read, or up to 8 KB when the
				// length is unknown. For example, a contentLength of 3000 reads up to 3000 bytes.
				val contentLength = httpError.errorBody()?.contentLength() ?: 0L
				source.read(buffer, if (contentLength < 0) maxLength else minOf(maxLength, contentLength))
				buffer.readUtf8()                  // 读取缓冲区内容
			}

		// toResponse builds the BaseModel this function returns, and its code and msg are what
		// phase 1 logs.
		val apiException = ApiException.from(e)
		val rsp = apiException.toResponse<Any>()
		LogUtils.writeLog(
			"apiError",
			mapOf(
				"phase" to 1,
				"exception" to e.javaClass.simpleName,
				"e.code" to if (e is HttpException) {
					e.code()
				} else {
					""
				},
				"code" to rsp.code,
				"msg" to rsp.msg,
				"httpMsg" to msg,
				"type" to apiException.type.name,
				"cause" to (e.cause?.javaClass?.simpleName ?: "null"),
				"xid" to (xTid ?: TidInterceptor.getLastTid()),
				"stackTrace" to stackTrace
			),
			force = true
		)
		return rsp
	}
	// Zero is taken as success; other codes are logged here, yet the reply is still passed back as
	// is.
	if (model.code != 0) {
		LogUtils.writeLog(
			"apiError",
			mapOf(
				"phase" to 2,
				"code" to model.code,
				"msg" to model.msg,
				"reason" to model.reason,
				"data" to model.data,
				"xid" to (model.xid ?: TidInterceptor.getLastTid()),
				"stackTrace" to stackTrace
			),
			force = true
		)
	}
	return model
}
